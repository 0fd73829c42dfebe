/*
 * A custom View that paints a gray backdrop, a checkerboard under the artboard, the layers and the
 * active tool's feedback through the Zoom matrices. It also turns raw touches into tool input. A
 * small state machine (none, pending, drag, zoom, ignored) decides whether a touch-down becomes a
 * tap, a drag after slop or a long press, or a two-finger pinch. Each drag event goes first in
 * screen coordinates and then, if the tool declines it, in world coordinates to the tool captured
 * at touch-down. Undo and redo try the tool's local history before the project's. Copy, cut and
 * paste move selected pixels through a bitmap kept in this view. ToolsController holds one
 * instance of each tool and swaps the current one through onToolFinish and onToolStart.
 */
package com.fenlerel.msgsreg.editor.editor;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.fenlerel.msgsreg.common.analytics.AnalyticsHandler;
import com.fenlerel.msgsreg.common.draw.DrawUtils;
import com.fenlerel.msgsreg.common.geometry.Size;
import com.fenlerel.msgsreg.common.transform.motion.DetectorEvent;
import com.fenlerel.msgsreg.editor.layers.Layer;
import com.fenlerel.msgsreg.editor.layers.Pixels;
import com.fenlerel.msgsreg.editor.model.HistoryType;
import com.fenlerel.msgsreg.editor.model.Layers;
import com.fenlerel.msgsreg.editor.model.ProjectContext;
import com.fenlerel.msgsreg.editor.settings.FontsManager;
import com.fenlerel.msgsreg.editor.settings.FontsManagerWrapper;

import java.util.Arrays;
import java.util.List;

/**
 * The editing view: draws the artboard, the layers and the current tool's feedback through the
 * zoom, and turns touches into DetectorEvents (world or screen) and taps for the current tool.
 * Two fingers zoom and pan unless the tool locks it.
 */
public class Editor extends View {

    /**
     * Called once a tool has actually begun, which may happen later than startTool returns if the
     * previous tool defers its finish.
     */
    public interface OnToolStartedListener {
        void onToolStarted();
    }

    /**
     * Name of the SharedPreferences file holding the preferred project size.
     */
    private static final String PREFS = "editor";

    /**
     * none is idle. pending means a finger is down but not yet a tap or a drag. drag means events
     * go to the tool. zoom means two fingers move the view. ignored means the rest of the touch
     * sequence is dropped until up or cancel resets it.
     */
    private enum Gesture { none, pending, drag, zoom, ignored }

    private final Zoom zoom = new Zoom(this);
    private final Invalidator invalidator = new Invalidator(this);
    private final ToolsController toolsController;
    private final AnalyticsHandler analyticsHandler;
    private final Paint checker;
    /**
     * Distance in pixels a pending finger must move before the touch becomes a drag instead of a
     * tap.
     */
    private final int touchSlop;

    private ToolColorPicker eyedropper;
    /**
     * The last copied pixels and their world rectangle; paste places a new layer at the
     * rectangle's top-left, and nothing here clears them.
     */
    private Bitmap clip;
    private Rect clipBounds;

    private Gesture gesture = Gesture.none;
    /**
     * Tool chosen at ACTION_DOWN; every later event of the same touch sequence goes to it even if
     * the touch tool changes meanwhile.
     */
    private Tool gestureTool;
    /**
     * Id of the first finger, looked up with findPointerIndex on each event so the drag follows
     * that finger when pointer indices shift.
     */
    private int pointerId;
    private PointF downScreen;
    /**
     * Last point dispatched to the tool, reused for cancels and to skip a duplicate move on lift.
     */
    private PointF lastScreen;
    /**
     * Position and finger points captured when the second finger lands; each move recomputes the
     * zoom from these starting values rather than from the previous move.
     */
    private Matrix zoomStart;
    private PointF zoomA, zoomB;

    /**
     * Posted at touch-down when the tool does not start at once; if the touch is still pending
     * after the long-press timeout, the drag starts with LONG_DOWN instead of ACTION_DOWN.
     */
    private final Runnable longDown = new Runnable() {
        @Override
        public void run() {
            if (gesture == Gesture.pending)
                beginDrag(DetectorEvent.LONG_DOWN);
        }
    };

    public Editor(Context context) {
        this(context, null);
    }

    public Editor(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolsController = new ToolsController();
        analyticsHandler = new AnalyticsHandler(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Checker paint used as the transparent-area backdrop behind the artboard; its shader
        // matrix is reset on every draw.
        checker = DrawUtils.getBackgroundGridPaint(1);
    }

    public static void setPreferedProjectSize(Context context, Size size) {
        // The width and height are stored under separate keys; getPreferedProjectSize reads them
        // back.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("project_width", size.getWidth()).putInt("project_height", size.getHeight()).apply();
    }

    /** The size setPreferedProjectSize stored, or null when none. */
    public static Size getPreferedProjectSize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Presence is tested on the width key only; a missing height reads as 0.
        return prefs.contains("project_width") ? new Size(prefs.getInt("project_width", 0), prefs.getInt("project_height", 0)) : null;
    }

    private ProjectContext getProjectContext() {
        return ProjectContext.get(getContext());
    }

    public ToolsController getToolsController() {
        return toolsController;
    }

    public Zoom getZoom() {
        return zoom;
    }

    public Invalidator getInvalidator() {
        return invalidator;
    }

    public AnalyticsHandler getAnalyticsHandler() {
        return analyticsHandler;
    }

    public FontsManager getFontsManager() {
        // Walks down the ContextWrapper chain until it finds a FontsManagerWrapper; returns null
        // if the chain ends without one.
        Context context = getContext();
        while (!(context instanceof FontsManagerWrapper) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        return context instanceof FontsManagerWrapper ? ((FontsManagerWrapper) context).getFontsManager() : null;
    }

    /** Fits the new project into the view and (re)starts the current tool, the draw tool at first. */
    public void onProjectContextReplaced() {
        // The old tool gets a cancel for any drag in progress before the project changes under it.
        cancelGesture();
        // A running eyedropper is dropped without calling its listener.
        eyedropper = null;
        zoom.fitProject();
        if (toolsController.current == null)
            toolsController.current = toolsController.draw;
        restartCurrentTool();
    }

    private void restartCurrentTool() {
        Tool tool = toolsController.current;
        if (tool != null && getProjectContext() != null) {
            // Setting null releases the tool's previous local history, so the restarted tool
            // begins with no local undo steps on the current project state.
            tool.setLocalHistory(null);
            tool.onToolStart();
        }
        invalidator.all();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first layout fits: a later resize (another toolbar) keeps what the tool set up.
        if (oldw == 0 || oldh == 0)
            zoom.fitProject();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Gray fills everything outside the artboard and is all that is drawn when no project is
        // open.
        canvas.drawColor(Color.GRAY);
        ProjectContext pc = getProjectContext();
        if (pc == null)
            return;
        Tool tool = toolsController.current;
        if (tool != null)
            tool.prepareForDraw(invalidator.takeLayersDirty());
        Matrix worldOnScreen = zoom.getWorldOnScreen();
        canvas.save();
        canvas.concat(worldOnScreen);
        // Cells are 8 dp on screen and are then mapped into world space. Combined with the canvas
        // concat of worldOnScreen, the checker squares therefore keep a constant screen size at
        // any zoom. For example, at density 2 the squares are 16 px.
        Matrix cells = new Matrix();
        cells.setScale(8 * getResources().getDisplayMetrics().density, 8 * getResources().getDisplayMetrics().density);
        cells.postConcat(zoom.getScreenOnWorld());
        checker.getShader().setLocalMatrix(cells);
        canvas.drawRect(new RectF(pc.getProject().getProjectBounds()), checker);
        pc.getLayers().draw(canvas);
        // World feedback is drawn under the zoom transform; after restore, screen feedback is
        // drawn in plain view pixels on top.
        if (tool != null)
            tool.feedbackOnWorld(canvas);
        canvas.restore();
        if (tool != null)
            tool.feedbackOnScreen(canvas);
        // The eyedropper draws last, above the current tool's own feedback, which is still drawn
        // while the picker is active.
        if (eyedropper != null)
            eyedropper.feedbackOnScreen(canvas);
    }

    // ---- touches

    private Tool getTouchTool() {
        // The eyedropper, while active, takes touches instead of the current tool.
        return eyedropper != null ? eyedropper : toolsController.current;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Tool tool = getTouchTool();
        // Returning false without a project or tool means the View is not sent the rest of this
        // touch sequence.
        if (getProjectContext() == null || tool == null)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gestureTool = tool;
                pointerId = event.getPointerId(0);
                downScreen = lastScreen = new PointF(event.getX(), event.getY());
                gesture = Gesture.pending;
                // If the tool wants the touch at once, the drag begins on the down event.
                // Otherwise it begins after slop movement or a long press, or the touch ends as a
                // tap.
                if (tool.shouldStartNow(downScreen))
                    beginDrag(MotionEvent.ACTION_DOWN);
                else
                    postDelayed(longDown, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch, and only if the tool allows zoom. A drag
                // already under way gets a cancel so the tool can drop its partial input. With
                // zoom locked, the extra finger is ignored and the one-finger gesture goes on.
                if (event.getPointerCount() == 2 && gesture != Gesture.ignored && !gestureTool.isZoomLocked()) {
                    if (gesture == Gesture.drag)
                        dispatch(MotionEvent.ACTION_CANCEL, lastScreen, null);
                    removeCallbacks(longDown);
                    gesture = Gesture.zoom;
                    zoomStart = zoom.getPosition();
                    zoomA = new PointF(event.getX(0), event.getY(0));
                    zoomB = new PointF(event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger ends the pinch and ignores the rest of the touch, so the
                // remaining finger does not start drawing.
                if (gesture == Gesture.zoom)
                    gesture = Gesture.ignored;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                removeCallbacks(longDown);
                // Up while pending is a tap at the original down point in world coordinates; a
                // cancel while pending does nothing.
                if (gesture == Gesture.pending && up) {
                    gesture = Gesture.none;
                    gestureTool.handleTap(toWorld(downScreen));
                } else if (gesture == Gesture.drag) {
                    gesture = Gesture.none;
                    int index = event.findPointerIndex(pointerId);
                    // If the tracked finger is no longer in the event, its index is -1 and the
                    // last dispatched point is used.
                    PointF at = index < 0 ? lastScreen : new PointF(event.getX(index), event.getY(index));
                    // The tool commits on up: all it gathered, up to the lift point, is rendered first.
                    if (up && !at.equals(lastScreen))
                        dispatch(MotionEvent.ACTION_MOVE, at, null);
                    gestureTool.prepareForDraw(true);
                    dispatch(up ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL, at, null);
                }
                // Every ending, including zoom and ignored, returns to the idle state.
                gesture = Gesture.none;
                break;
        }
        // Returning true keeps this view receiving the whole touch sequence.
        return true;
    }

    private void onMove(MotionEvent event) {
        // The pinch scales around the start midpoint and pans it onto the current midpoint. For
        // example, fingers starting at (100,100) and (300,100) give distance 200 and midpoint
        // (200,100). Moving them to (50,100) and (450,100) gives scale 400/200 = 2 and midpoint
        // (250,100). So the point under the old midpoint ends up under the new one, twice as
        // large.
        if (gesture == Gesture.zoom && event.getPointerCount() >= 2) {
            PointF a = new PointF(event.getX(0), event.getY(0));
            PointF b = new PointF(event.getX(1), event.getY(1));
            float start = distance(zoomA, zoomB);
            // Both fingers on the same pixel would divide by zero, so the scale stays 1.
            float scale = start == 0 ? 1 : distance(a, b) / start;
            Matrix position = new Matrix(zoomStart);
            position.postTranslate(-(zoomA.x + zoomB.x) / 2, -(zoomA.y + zoomB.y) / 2);
            position.postScale(scale, scale);
            position.postTranslate((a.x + b.x) / 2, (a.y + b.y) / 2);
            zoom.setPosition(position);
            return;
        }
        int index = event.findPointerIndex(pointerId);
        // The tracked finger may have lifted, for example after a pinch turned into ignored.
        if (index < 0)
            return;
        PointF at = new PointF(event.getX(index), event.getY(index));
        // Moving beyond the slop turns a pending touch into a drag started at the down point.
        // Because gesture is then drag, the same move is dispatched just below.
        if (gesture == Gesture.pending && distance(at, downScreen) > touchSlop) {
            removeCallbacks(longDown);
            beginDrag(MotionEvent.ACTION_DOWN);
        }
        if (gesture == Gesture.drag) {
            // Batched historical samples of the tracked finger are passed along, so a tool sees
            // every sample and not only the latest one.
            PointF[] history = new PointF[event.getHistorySize()];
            for (int i = 0; i < history.length; i++)
                history[i] = new PointF(event.getHistoricalX(index, i), event.getHistoricalY(index, i));
            dispatch(MotionEvent.ACTION_MOVE, at, history);
        }
    }

    /** Starts a drag at the touch-down point, unless the tool refuses to work. */
    private void beginDrag(int action) {
        try {
            gestureTool.assertToolEnabled();
        } catch (ToolDisabledException e) {
            gesture = Gesture.ignored;
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        gesture = Gesture.drag;
        // The drag starts at the down point, not at the current one, so a drag begun after slop or
        // a long press still starts where the finger first touched.
        dispatch(action, downScreen, null);
    }

    private void dispatch(int action, PointF screen, PointF[] historyOnScreen) {
        lastScreen = screen;
        // The screen version goes first with raw view coordinates; only if the tool returns false
        // is a second event built with the same action mapped to world coordinates.
        if (!gestureTool.handleOnScreenEvent(buildEvent(action, screen, historyOnScreen, null)))
            gestureTool.handleOnWorldEvent(buildEvent(action, screen, historyOnScreen, zoom.getScreenOnWorld()));
    }

    private static DetectorEvent buildEvent(int action, PointF screen, PointF[] history, Matrix screenOnWorld) {
        // past stays null when there are no historical samples. Each sample is built as a move
        // with the same matrix as the main point.
        DetectorEvent[] past = null;
        if (history != null && history.length > 0) {
            past = new DetectorEvent[history.length];
            for (int i = 0; i < history.length; i++)
                past[i] = buildEvent(MotionEvent.ACTION_MOVE, history[i], null, screenOnWorld);
        }
        PointF point = map(screen, screenOnWorld);
        return new DetectorEvent(action, point.x, point.y, past);
    }

    private static PointF map(PointF point, Matrix matrix) {
        // A null matrix means screen coordinates, returned as a fresh copy.
        if (matrix == null)
            return new PointF(point.x, point.y);
        float[] xy = {point.x, point.y};
        matrix.mapPoints(xy);
        return new PointF(xy[0], xy[1]);
    }

    private PointF toWorld(PointF screen) {
        return map(screen, zoom.getScreenOnWorld());
    }

    private static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** Ends a gesture in progress (the tool gets a cancel). */
    private void cancelGesture() {
        removeCallbacks(longDown);
        // Only a drag sends the tool a cancel; a pending long press is unposted, and zoom or
        // ignored simply go idle.
        if (gesture == Gesture.drag && gestureTool != null)
            dispatch(MotionEvent.ACTION_CANCEL, lastScreen, null);
        gesture = Gesture.none;
    }

    // ---- eyedropper

    /** A colour picker takes the touches until it reports; then the current tool goes on. */
    public void startEyedropper(final ToolColorPicker.Listener listener) {
        cancelGesture();
        // The wrapper clears the eyedropper and redraws before calling the caller's listener, so
        // the current tool takes touches again by the time that listener runs.
        ToolColorPicker picker = new ToolColorPicker(this, new ToolColorPicker.Listener() {
            @Override
            public void onSelected(int color) {
                eyedropper = null;
                invalidator.all();
                listener.onSelected(color);
            }

            @Override
            public void onNothingSelected() {
                eyedropper = null;
                invalidator.all();
                listener.onNothingSelected();
            }
        });
        // Without a project the picker is never started and never installed, so the caller's
        // listener is not called.
        if (getProjectContext() == null)
            return;
        picker.onToolStart();
        eyedropper = picker;
    }

    // ---- history

    public boolean canUndo() {
        Tool tool = toolsController.current;
        ProjectContext pc = getProjectContext();
        // Undo is offered if either the tool's local history or the project history has a step.
        return pc != null && ((tool != null && tool.canUndo()) || pc.canUndo());
    }

    public boolean canRedo() {
        Tool tool = toolsController.current;
        ProjectContext pc = getProjectContext();
        return pc != null && ((tool != null && tool.canRedo()) || pc.canRedo());
    }

    /** The tool's local history first, then the project's (the tool restarts on the loaded state). */
    public void undo() {
        step(true);
    }

    public void redo() {
        step(false);
    }

    private void step(boolean back) {
        ProjectContext pc = getProjectContext();
        Tool tool = toolsController.current;
        if (pc == null)
            return;
        cancelGesture();
        // Pending tool work is dropped before history moves, so it does not run against the state
        // about to be loaded.
        if (tool != null)
            tool.cleanPendingTasks();
        // The tool's local history wins; only its version is loaded and the tool keeps running.
        // Otherwise the project steps and the tool restarts, discarding its local history. For
        // example, after two local steps, two undos are local and a third one undoes the project.
        if (tool != null && (back ? tool.canUndo() : tool.canRedo())) {
            if (back)
                tool.getLocalHistory().undo();
            else
                tool.getLocalHistory().redo();
            invalidator.all();
        } else if (back ? pc.canUndo() : pc.canRedo()) {
            if (back)
                pc.undo();
            else
                pc.redo();
            restartCurrentTool();
        }
    }

    // ---- clipboard

    public boolean hasClipper() {
        ProjectContext pc = getProjectContext();
        return pc != null && pc.getClipper() != null;
    }

    public boolean canCopy() {
        if (!hasClipper())
            return false;
        Layer layer = getProjectContext().getWorkingLayer();
        // Copy needs a selection and a visible working layer.
        return layer != null && layer.isVisible();
    }

    public boolean canCut() {
        return canCopy();
    }

    public boolean canPaste() {
        // Paste needs only a stored clip and an open project; no selection is required.
        return clip != null && getProjectContext() != null;
    }

    /** Copies the working layer's pixels inside the selection. */
    public void copy() {
        if (!canCopy())
            return;
        ProjectContext pc = getProjectContext();
        Layer layer = pc.getWorkingLayer();
        Region region = pc.getRegionClipper();
        Rect bounds = region.getBounds();
        // intersect narrows bounds in place to the overlap with the layer, and nothing is copied
        // when they don't overlap. For example, selection (0,0,100,100) and layer (50,50,200,200)
        // give a 50x50 bitmap placed at (50,50).
        if (!bounds.intersect(layer.getData().getWorldBounds()))
            return;
        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting the canvas maps the bounds' top-left to the bitmap origin; clipping to the
        // selection path leaves pixels outside an irregular selection transparent.
        canvas.translate(-bounds.left, -bounds.top);
        canvas.clipPath(region.getBoundaryPath());
        layer.getData().draw(canvas);
        clip = bitmap;
        clipBounds = bounds;
    }

    /** Copies, then clears the selected pixels of the working layer. */
    public void cut() {
        if (!canCut())
            return;
        copy();
        // The working layer's selected area is then cleared through its edit target. CLEAR mode
        // makes the pixels inside the region transparent, and apply commits the region's bounds.
        // The result is pushed to history, and the tool restarts on the new pixels.
        ProjectContext pc = getProjectContext();
        Layer layer = pc.getWorkingLayer();
        Region region = pc.getRegionClipper();
        Layers.TargetDraw target = pc.getLayers().editData(layer);
        target.getCanvas(region.getBounds(), region, true).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        target.apply(region.getBounds(), false);
        pc.pushHistory(HistoryType.draw);
        restartCurrentTool();
    }

    /** Adds a layer with the copied pixels where they were, and starts the transform tool on it. */
    public void pasteAndTransform(OnToolStartedListener listener) {
        if (!canPaste())
            return;
        ProjectContext pc = getProjectContext();
        Matrix dataOnWorld = new Matrix();
        // The pixels are offset by the copied bounds, so the paste lands where it was copied from.
        // A mutable copy leaves the stored clip for later pastes.
        dataOnWorld.setTranslate(clipBounds.left, clipBounds.top);
        Layer layer = new Layer(pc.getProject().createImageName(), new Pixels(clip.copy(Bitmap.Config.ARGB_8888, true), dataOnWorld));
        Layer working = pc.getWorkingLayer();
        // The new layer goes just above the working layer in its parent, or at the end of the root
        // when there is no working layer or it has no parent.
        if (working != null && working.getParent() != null)
            working.getParent().add(layer, working.getInParentIndex() + 1);
        else
            pc.getProject().getRoot().add(layer);
        // The selection is dropped and the new layer selected before the history push, so that
        // history step records both; the transform tool then starts on the layer.
        pc.setClipper(null);
        pc.setWorkingLayer(layer);
        pc.pushHistory(HistoryType.draw);
        toolsController.startTool(toolsController.transform, listener);
    }

    /** One instance of every tool; the current one gets the touches. */
    public class ToolsController {
        private final ToolDraw draw = new ToolDraw(Editor.this);
        private final ToolClipper clipper = new ToolClipper(Editor.this);
        private final ToolTransform transform = new ToolTransform(Editor.this);
        private final ToolTexter text = new ToolTexter(Editor.this);
        private final ToolShape shape = new ToolShape(Editor.this);
        private final ToolCropper cropper = new ToolCropper(Editor.this);
        private final ToolFill fill = new ToolFill(Editor.this);
        private final ToolFx fx = new ToolFx(Editor.this);
        private final ToolAdjustment adjustment = new ToolAdjustment(Editor.this);
        private Tool current;

        public ToolDraw getToolDraw() {
            return draw;
        }

        public ToolTransform getToolTransform() {
            return transform;
        }

        public ToolClipper getToolClipper() {
            return clipper;
        }

        public ToolFill getToolFill() {
            return fill;
        }

        public ToolTexter getToolText() {
            return text;
        }

        public ToolCropper getToolCropper() {
            return cropper;
        }

        public ToolShape getToolShape() {
            return shape;
        }

        public ToolFx getToolFx() {
            return fx;
        }

        public ToolAdjustment getToolAdjustment() {
            return adjustment;
        }

        public List<Tool> getTools() {
            // A fixed-order list; each call builds a new list.
            return Arrays.<Tool>asList(draw, clipper, transform, text, shape, cropper, fill, fx, adjustment);
        }

        public Tool getCurrentTool() {
            return current;
        }

        public void startTool(Tool tool) {
            startTool(tool, null);
        }

        /** Finishes the current tool (it may ask first), then starts the new one. */
        public void startTool(final Tool tool, final OnToolStartedListener listener) {
            // If a tool is current, its onToolFinish may defer, for example for a confirmation.
            // The new tool begins only when that listener is called, and until then the old tool
            // stays current.
            cancelGesture();
            if (current == null) {
                begin(tool, listener);
                return;
            }
            current.onToolFinish(new Tool.ToolFinishListener() {
                @Override
                public void onToolFinished() {
                    begin(tool, listener);
                }
            });
        }

        private void begin(Tool tool, OnToolStartedListener listener) {
            // Without a project the tool becomes current but is not started;
            // onProjectContextReplaced starts it later.
            current = tool;
            if (getProjectContext() != null) {
                // A tool left without applying (fill) must not leave its preview on the layer.
                getProjectContext().getLayers().resetAll();
                tool.onToolStart();
            }
            invalidator.all();
            if (listener != null)
                listener.onToolStarted();
        }
    }
}
