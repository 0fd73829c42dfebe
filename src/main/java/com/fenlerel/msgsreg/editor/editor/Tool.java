/*
 * The abstract base that each editor tool extends. The Editor calls onToolStart and onToolFinish
 * when it switches tools. For touches it calls shouldStartNow, assertToolEnabled,
 * handleOnScreenEvent then handleOnWorldEvent, and handleTap. For each frame it calls
 * prepareForDraw, then feedbackOnWorld under the zoom, then feedbackOnScreen. Project accessors
 * look up the ProjectContext on every call and dereference it directly, so they require an open
 * project. A tool owns one local history at a time, and replacing it releases the previous one.
 */
package com.fenlerel.msgsreg.editor.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.fenlerel.msgsreg.common.serialize.SerializablePath;
import com.fenlerel.msgsreg.common.serialize.SerializableRegion;
import com.fenlerel.msgsreg.common.transform.motion.DetectorEvent;
import com.fenlerel.msgsreg.editor.layers.Group;
import com.fenlerel.msgsreg.editor.layers.Layer;
import com.fenlerel.msgsreg.editor.model.HistoryType;
import com.fenlerel.msgsreg.editor.model.Layers;
import com.fenlerel.msgsreg.editor.model.Project;
import com.fenlerel.msgsreg.editor.model.ProjectContext;

/**
 * Base of the editor tools: hooks the Editor calls, and access to the open project, the zoom and
 * the tool's local history.
 */
public abstract class Tool {

    public interface ToolFinishListener {
        void onToolFinished();
    }

    /**
     * A string resource id for the tool's title.
     */
    private final int title;
    private final Editor editor;
    private LocalHistory localHistory;

    protected Tool(int titleStrRes, Editor editor) {
        this.title = titleStrRes;
        this.editor = editor;
    }

    public int getTitle() {
        return title;
    }

    public abstract void onToolStart();

    /**
     * The default finishes at once. A subclass may call the listener later, and the Editor's tool
     * switch waits until it does.
     */
    public void onToolFinish(ToolFinishListener listener) {
        listener.onToolFinished();
    }

    protected void handleTap(PointF world) {
    }

    /**
     * The Editor ignores this result; it only sends the world event when the screen handler
     * returned false.
     */
    protected boolean handleOnWorldEvent(DetectorEvent event) {
        return false;
    }

    /**
     * Returning true consumes the event, so no world-coordinate copy is sent.
     */
    protected boolean handleOnScreenEvent(DetectorEvent event) {
        return false;
    }

    protected void feedbackOnScreen(Canvas canvas) {
    }

    protected void feedbackOnWorld(Canvas canvas) {
    }

    /**
     * refreshLayers is true after a world change and right before a drag's up or cancel, telling
     * the tool to rebuild what it previews on the layers.
     */
    protected void prepareForDraw(boolean refreshLayers) {
    }

    /** True while the tool holds uncommitted changes that a confirmation guards. */
    protected boolean isToolLocked() {
        return false;
    }

    /** Two-finger zoom is off while the tool is locked, unless a tool says otherwise. */
    protected boolean isZoomLocked() {
        // While locked, a second finger does not start a pinch and the drag continues.
        return isToolLocked();
    }

    public boolean canQuicklyUnlock() {
        return true;
    }

    /** True to hand a touch-down to the tool at once instead of waiting to tell a tap from a drag. */
    public boolean shouldStartNow(PointF screenPoint) {
        return false;
    }

    /**
     * Throwing ToolDisabledException stops a drag before it begins; the Editor shows the message
     * and ignores the rest of the touch.
     */
    public void assertToolEnabled() throws ToolDisabledException {
    }

    protected void cleanPendingTasks() {
    }

    public Invalidator invalidate() {
        return editor.getInvalidator();
    }

    public Context getContext() {
        return editor.getContext();
    }

    protected ProjectContext getProjectContext() {
        return ProjectContext.get(getContext());
    }

    public Layers getLayers() {
        return getProjectContext().getLayers();
    }

    public Zoom getZoom() {
        return editor.getZoom();
    }

    public Project getProject() {
        return getProjectContext().getProject();
    }

    public Layer getWorkingLayer() {
        return getProjectContext().getWorkingLayer();
    }

    public void setWorkingLayer(Layer layer) {
        getProjectContext().setWorkingLayer(layer);
    }

    /** Finishes the tool, selects the layer and starts the tool again on it. */
    public void setWorkingLayerAndRestart(final Layer layer) {
        // The switch happens only once the tool's own finish completes, which may be deferred.
        onToolFinish(new ToolFinishListener() {
            @Override
            public void onToolFinished() {
                setWorkingLayer(layer);
                onToolStart();
                invalidate().all();
            }
        });
    }

    public boolean isWorkingLayer(Layer layer) {
        return layer != null && layer == getWorkingLayer();
    }

    public void setLocalHistory(LocalHistory history) {
        // The previous history is released unless the same instance is set again, and null just
        // releases it. Each push into the new history notifies the project listeners so the undo
        // state shown follows the step.
        if (localHistory != null && localHistory != history)
            localHistory.release();
        localHistory = history;
        if (history != null)
            history.setOnPush(() -> getProjectContext().notifyListeners());
    }

    public LocalHistory getLocalHistory() {
        return localHistory;
    }

    public boolean canUndo() {
        // With no local history set, the tool offers no undo or redo of its own.
        return localHistory != null && localHistory.canUndo();
    }

    public boolean canRedo() {
        return localHistory != null && localHistory.canRedo();
    }

    public void pushHistory(HistoryType type) {
        getProjectContext().pushHistory(type);
    }

    public SerializableRegion getClipper() {
        return getProjectContext().getClipper();
    }

    public void setClipper(SerializableRegion clipper) {
        getProjectContext().setClipper(clipper);
    }

    public SerializableRegion getClipperOrProjectBounds() {
        SerializableRegion clipper = getClipper();
        // When nothing is selected, a new region covering the project bounds is built on each
        // call.
        return clipper != null ? clipper : new SerializableRegion(new SerializablePath(new RectF(getProject().getProjectBounds())));
    }

    /** The selection, or the whole artboard when nothing is selected. */
    public Region getClippingRegion() {
        Region region = getRegionClipperOnly();
        return region != null ? region : new Region(getProject().getProjectBounds());
    }

    public Region getRegionClipperOnly() {
        return getProjectContext().getRegionClipper();
    }

    public String getContextGroup() {
        return getProjectContext().getContextGroup();
    }

    public Group getGroup(String name) {
        return getProjectContext().getGroup(name);
    }

    public void post(Runnable runnable) {
        editor.post(runnable);
    }

    public void sendEvent(String action, Object value) {
        // Events are grouped under the runtime subclass's simple name, so each tool reports under
        // its own name.
        editor.getAnalyticsHandler().sendEvent(getClass().getSimpleName(), action, value);
    }
}
