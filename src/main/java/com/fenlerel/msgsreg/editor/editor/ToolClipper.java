/*
 * Builds and moves the editor's selection clip region. A drag either draws a new shape, framed by
 * a ShapeType prototype or drawn freehand, or, when a clip region exists, moves it through the
 * tool acting as the TransformDetector's Transformable mover. A new shape replaces the clip region
 * or is combined with it by the chosen Region.Op. Moves are applied from a snapshot taken in
 * resetMover, so each matrix is absolute from that snapshot. Every change pushes a copied Version
 * onto the local history, and finishing the tool commits one clipper history entry only when there
 * is something to undo.
 */
package com.fenlerel.msgsreg.editor.editor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgsreg.common.draw.DrawUtils;
import com.fenlerel.msgsreg.common.draw.SmartCanvas;
import com.fenlerel.msgsreg.common.geometry.GeometryUtils;
import com.fenlerel.msgsreg.common.geometry.MatrixUtils;
import com.fenlerel.msgsreg.common.serialize.SerializablePath;
import com.fenlerel.msgsreg.common.serialize.SerializableRegion;
import com.fenlerel.msgsreg.common.transform.Transformable;
import com.fenlerel.msgsreg.common.transform.TransformableAnchors;
import com.fenlerel.msgsreg.common.transform.magnets.TransformDetector;
import com.fenlerel.msgsreg.common.transform.magnets.TransformEnvironment;
import com.fenlerel.msgsreg.common.transform.magnets.TransformVectorListener;
import com.fenlerel.msgsreg.common.transform.magnets.TransformationSettings;
import com.fenlerel.msgsreg.common.transform.motion.DetectorEvent;
import com.fenlerel.msgsreg.editor.model.HistoryType;
import com.fenlerel.msgsreg.editor.settings.ShapeType;

public class ToolClipper extends Tool implements
        TransformVectorListener, Transformable, TransformEnvironment.Listener {

    /**
     * Passed to the detector's environment at construction; setTransformSettings later replaces
     * only this field.
     */
    private TransformationSettings transformSettings = new TransformationSettings(true, TransformationSettings.Type.unlocked);

    private Region.Op selectionOp = Region.Op.REPLACE;
    private ShapeType selectionType = ShapeType.rectangle;

    /**
     * Its environment receives this tool as mover whenever a clip region exists, so drags then
     * transform the region.
     */
    private TransformDetector transformer = new TransformDetector(new TransformEnvironment(transformSettings), true, true);
    private SerializablePath prototype;

    /**
     * Movement applied on top of originalClipper; resetMover returns it to identity.
     */
    private Matrix motion = new Matrix();
    private SerializableRegion originalClipper;
    private RectF originalBounds;

    /**
     * Used both to draw the anchors and to size their screen invalidation, so repaints cover
     * exactly what is drawn.
     */
    public static final TransformableAnchors.Style STYLE
            = TransformableAnchors.dashRect.setPrimaryColor(Color.BLACK);

    protected ToolClipper(Editor editor) {
        super(R.string.tools_set_select, editor);

        // Routes vector results, mover changes and environment events back into this tool, and
        // gives the detector the current zoom and an unzoomed threshold of one icon size.
        transformer.setNotificator(this);
        transformer.getEnvironment().setZoom(getZoom());
        transformer.getEnvironment().setUnzoomedTreshold(GeometryUtils.ICON_SIZE);
        transformer.setVectorListener(this);
        transformer.getEnvironment().setListener(this);
    }

    @Override
    protected boolean handleOnWorldEvent(DetectorEvent event) {
        if(event.isDownOrLongDown())
            prototype = getSelectionType().getPrototype();

        // Invalidating before and after detection repaints both the old and the new feedback area.
        invalidateDirty();
        transformer.detect(event);
        invalidateDirty();

        return true;
    }

    private void invalidateDirty() {
        if(transformer.isVectoring()) {
            // The 10 dp margin keeps the dashed outline's edges inside the repainted area.
            invalidate().onWorld(transformer.getInvalidVectorArea(), GeometryUtils.dpToPx(10));
        } else if(originalBounds != null){
            // originalBounds is non-null only while a mover is set, so anchors are repainted only
            // when they are drawn.
            invalidate().onScreen(TransformableAnchors.invalidOnScreen(getZoom(), getMover(), STYLE));
        }
    }

    @Override
    public void feedbackOnWorld(Canvas canvas) {
        if(transformer.isVectoring()) {
            SmartCanvas sc = new SmartCanvas(canvas);
            sc.drawPath(buildProtoPath().getPath(), DrawUtils.getDashedInvertPaint());
        }
    }

    @Override
    protected void feedbackOnScreen(Canvas canvas) {
        TransformableAnchors.draw(canvas, getZoom(), getMover(), STYLE);
    }

    private Transformable getMover() {
        return transformer.getEnvironment().getMover();
    }

    @Override
    public void onToolStart() {
        setLocalHistory(new LocalHistory(new Version()));

        resetMover();
    }

    @Override
    public void onToolFinish(ToolFinishListener listener) {
        // Local steps become a single editor history entry; with nothing to undo, the history
        // stays in place.
        if(getLocalHistory().canUndo()) {
            pushHistory(HistoryType.clipper);
            setLocalHistory(null);
        }

        listener.onToolFinished();
    }

    @Override
    public void onVector(PointF start, PointF stop) {
        SerializableRegion clipper = getClipper();

        // With no clip region yet, any operation falls back to a plain replace with the new shape.
        if(clipper == null || selectionOp == Region.Op.REPLACE)
            setClipper(new SerializableRegion(buildProtoPath()));
        else {
            // Combining into a copy leaves the currently set region object untouched.
            clipper = new SerializableRegion(clipper);
            clipper.add(getSelectionOp(), buildProtoPath());

            setClipper(clipper);
        }
        // resetMover follows so the anchors wrap the new region and later moves start from it.
        getLocalHistory().push(new Version());

       resetMover();

        invalidate().all();
    }

    @Override
    public void handleTap(PointF tap) {
        // A tap clears the selection; a history step is pushed only when a region was actually
        // removed.
        if(getClipper() != null) {
            setClipper(null);
            getLocalHistory().push(new Version());
        }

        resetMover();

        invalidate().all();
    }

    @Override
    public RectF getAbsoluteBounds() {
        // Bounds of the snapshot before motion; the movement itself is reported by getPosition.
        return originalBounds;
    }

    @Override
    public Matrix getPosition() {
        return motion;
    }

    @Override
    public void setPosition(Matrix matrix) {
        motion = matrix;
        // Rebuilt from the snapshot each time, so successive matrices replace rather than
        // accumulate.
        setClipper(new SerializableRegion(originalClipper, motion));
    }

    @Override
    public void onApply() {
        // Records the region as moved so far as one undoable step.
        getLocalHistory().push(new Version());
    }

    private void resetMover() {
        SerializableRegion clipper = getClipper();

        motion = new Matrix();
        if(clipper == null) {
            originalBounds = null;
            originalClipper = null;
            transformer.getEnvironment().setMover(null);
        } else {
            // A copy, so later setClipper calls on the live region do not shift the base that
            // moves start from.
            originalClipper = new SerializableRegion(clipper);
            originalBounds = originalClipper.getOuterBounds();

            transformer.getEnvironment().setMover(this);
        }
    }

    private SerializablePath buildProtoPath() {
        SerializablePath result;

        // A null prototype means freehand: the dragged trace is used as the path.
        if (prototype == null)
            result = transformer.getActorVector().getFreeHandPath();
        else {
            // The rectangle spanned by the drag's two points frames the shape; a drag from (10,20)
            // to (110,70) stretches the prototype's bounds onto a 100 by 50 box.
            RectF bounds = GeometryUtils.rect(transformer.getActorVector().getA(), transformer.getActorVector().getB());
            Matrix transform = MatrixUtils.poly2poly(prototype.getBounds(), bounds);

            result = new SerializablePath(prototype, transform);
        }

        return result;
    }

    public Region.Op getSelectionOp() {
        return selectionOp;
    }

    public void setSelectionOp(Region.Op selectionOp) {
        this.selectionOp = selectionOp;
    }

    public ShapeType getSelectionType() {
        return selectionType;
    }

    public void setSelectionType(ShapeType selectionType) {
        this.selectionType = selectionType;
    }

    public TransformationSettings getTransformSettings() {
        return transformSettings;
    }

    public void setTransformSettings(TransformationSettings transformSettings) {
        this.transformSettings = transformSettings;
    }

    private class Version implements LocalHistoryVersion {
        private SerializableRegion region;

        private Version() {
            SerializableRegion clipper = getClipper();
            // Stored as a copy so later edits to the live region do not alter this history step.
            region = clipper == null ? null : new SerializableRegion(clipper);
        }

        @Override
        public void release() {}

        @Override
        public void load() {
            // Loads a copy so the stored snapshot stays unchanged across repeated undo and redo,
            // then re-anchors the mover on the restored region.
            setClipper(region == null ? null : new SerializableRegion(region));
            resetMover();
        }
    }
}
