/*
 * Each test builds a 200 x 200 project with one history entry and puts an Editor into a
 * Robolectric activity as a 400 x 400 content view. The helpers take world coordinates, map them
 * through the editor's zoom and send MotionEvents, while fingers takes raw screen points for
 * multi-touch. px reads the merged layers, so the checks see what the whole project draws. frame
 * draws the editor into an off-screen bitmap where a test needs the editor to have drawn. addLayer
 * and rect build layers and selections directly, without touches.
 */
package com.fenlerel.msgsreg.editor.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.*;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.fenlerel.msgsreg.common.geometry.Size;
import com.fenlerel.msgsreg.common.serialize.SerializablePath;
import com.fenlerel.msgsreg.common.serialize.SerializableRegion;
import com.fenlerel.msgsreg.editor.layers.*;
import com.fenlerel.msgsreg.editor.model.*;
import com.fenlerel.msgsreg.editor.settings.*;
import com.fenlerel.msgsreg.opengles.renderer.FilterPipe;
import com.fenlerel.msgsreg.opengles.renderer.PrototypeDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Every tool job through an Editor (in a window) on a 200 x 200 project, driven by touches on the view. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    /** The activity's part: project, fonts, and the tool controls' listeners. */
    static class Host extends ContextWrapper implements ProjectContextWrapper, FontsManagerWrapper,
            ToolTransform.Listener, ToolCropper.Listener, ToolFx.Listener, ToolAdjustment.Listener {
        /**
         * Also held by the test as pc, so the editor and the assertions work on one project.
         */
        ProjectContext pc;

        Host(Context base) {
            super(base);
        }

        @Override public ProjectContext getProjectContext() { return pc; }
        @Override public void setProjectContext(ProjectContext pc) { this.pc = pc; }
        /**
         * Registrations are dropped; setUp calls onProjectContextReplaced itself instead.
         */
        @Override public void addListener(ProjectContextListener listener) {}
        @Override public FontsManager getFontsManager() { return new FontsManager(this); }
        @Override public void onStateChanged() {}
        @Override public void onCropChanged(int width, int height) {}
        @Override public void onValuesChanged() {}
        @Override public void onCloseRequested() {}
        @Override public void onEffectChanged() {}
    }

    private Editor editor;
    private ProjectContext pc;
    private Editor.ToolsController tools;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host host = new Host(activity);
        host.pc = pc = ProjectContext.createNew(host, new Size(200, 200));
        // Records the blank project as a history entry before any tool runs.
        pc.pushHistory(ProjectHistoryType.project_context_changed);
        editor = new Editor(host);
        activity.setContentView(editor, new ViewGroup.LayoutParams(400, 400));
        // Idling the looper lets the window measure and lay out the editor, so the zoom has its
        // size before the project is handed over.
        shadowOf(Looper.getMainLooper()).idle();
        editor.onProjectContextReplaced();
        tools = editor.getToolsController();
        // Each of these tools gets the host as its listener, and the host's callbacks do nothing.
        tools.getToolTransform().setListener(host);
        tools.getToolCropper().setListener(host);
        tools.getToolFx().setListener(host);
        tools.getToolAdjustment().setListener(host);
    }

    /** A one-finger event at a world point. */
    private void touch(int action, float x, float y) {
        float[] p = {x, y};
        // mapPoints writes the screen position back into p in place.
        editor.getZoom().getWorldOnScreen().mapPoints(p);
        long now = SystemClock.uptimeMillis();
        editor.onTouchEvent(MotionEvent.obtain(now, now, action, p[0], p[1], 0));
    }

    /** Drags through the given world points (x, y pairs). */
    private void drag(float... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2)
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        // UP is sent at the last pair, xy.length - 2 and xy.length - 1.
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Screen points, one per finger (x, y pairs). */
    private void fingers(int action, float... xy) {
        // Each pointer's id is its index, so finger i keeps id i across the down, move and up
        // events.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Builds a multi-pointer event from the arrays, with x and y precision 1, so the
        // coordinates are screen pixels as given.
        editor.onTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers spread from 100 px apart to 200 px apart; returns the zoom's scale change. */
    private float pinch() {
        float before = editor.getZoom().fromWorldToScreen(1);
        // Shifting 1 into the pointer-index bits makes the POINTER_DOWN and POINTER_UP below refer
        // to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        fingers(MotionEvent.ACTION_DOWN, 150, 300);
        // The fingers go down 100 px apart, at x 150 and 250.
        fingers(MotionEvent.ACTION_POINTER_DOWN | second, 150, 300, 250, 300);
        // The fingers move out to x 100 and 300, now 200 px apart: twice the starting distance.
        fingers(MotionEvent.ACTION_MOVE, 100, 300, 300, 300);
        fingers(MotionEvent.ACTION_POINTER_UP | second, 100, 300, 300, 300);
        fingers(MotionEvent.ACTION_UP, 100, 300);
        // Screen size of one world pixel after the pinch divided by its size before: 2 when the
        // zoom followed the spread, 1 when it stayed put.
        return editor.getZoom().fromWorldToScreen(1) / before;
    }

    private void frame() {
        // Runs the editor's draw once into a throwaway 400 x 400 bitmap.
        editor.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    /** The project as it draws now, at a world point. */
    private int px(int x, int y) {
        // Merges all layers on each call, so the result includes masks and effects, as the mask
        // and adjustment checks rely on.
        return pc.getLayers().merge().getPixel(x, y);
    }

    /** A new working layer, w x 200, red on its left redWidth pixels. */
    private Layer addLayer(int w, int redWidth) {
        Bitmap bitmap = Bitmap.createBitmap(w, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The clip limits the red to x below redWidth; the rest of the new bitmap stays
        // transparent.
        canvas.clipRect(0, 0, redWidth, 200);
        canvas.drawColor(Color.RED);
        Layer layer = new Layer("piece", new Pixels(bitmap, new Matrix()));
        // Added to the root and made the working layer, so the tools act on it.
        pc.getProject().getRoot().add(layer);
        pc.setWorkingLayer(layer);
        return layer;
    }

    private static SerializableRegion rect(float l, float t, float r, float b) {
        return new SerializableRegion(new SerializablePath(new RectF(l, t, r, b)));
    }

    @Test
    public void strokesDrawSimpleBrushEraseAndMask() {
        ToolDraw draw = tools.getToolDraw();
        // With no tool started, the drag draws a black line on the background layer at y 100.
        drag(50, 100, 100, 100, 150, 100);
        assertEquals(Color.BLACK, px(100, 100));
        // Thirty pixels below the line, the white background is untouched.
        assertEquals(Color.WHITE, px(100, 130));

        draw.setType(ToolDraw.Type.brush);
        draw.setBrushSettings(BrushSettingsDefaults.inkpen.build());
        drag(50, 50, 100, 50, 150, 50);
        assertEquals(Color.BLACK, px(100, 50));

        draw.setType(ToolDraw.Type.erase);
        drag(50, 150, 100, 150, 150, 150);
        // Erase clears the background itself, so the merged pixel has alpha 0.
        assertEquals(0, Color.alpha(px(100, 150)));

        // a new (revealing) mask leaves the layer shown; the mask brush hides where it paints
        draw.setType(ToolDraw.Type.mask);
        drag(50, 20, 100, 20, 150, 20);
        assertNotNull(pc.getWorkingLayer().getMask());
        assertEquals(0, Color.alpha(px(100, 20)));
        // Away from the mask stroke the layer still shows white.
        assertEquals(Color.WHITE, px(100, 130));
    }

    @Test
    public void aFastTurnLeavesNoGapAndTheStrokeEndsWhereTheFingerLifts() {
        // A frame is drawn after each move, so the first segment is drawn before the turn. The UP
        // goes to a third point, 180,130, so the black checked at 170,130 can come only from the
        // release position.
        touch(MotionEvent.ACTION_DOWN, 20, 30);
        touch(MotionEvent.ACTION_MOVE, 120, 30);
        frame();
        touch(MotionEvent.ACTION_MOVE, 120, 130);
        frame();
        touch(MotionEvent.ACTION_UP, 180, 130);
        assertEquals(Color.BLACK, px(90, 30));
        assertEquals(Color.BLACK, px(170, 130));
    }

    @Test
    public void fillTakesAnEyedropperColourThenFillsTheSelectionAndTheLayer() {
        // A 100 x 200 layer, all red because redWidth equals its width, over the left half of the
        // project.
        addLayer(100, 100);
        ToolFill fill = tools.getToolFill();
        // The selection is the bottom-right quarter, outside the red layer.
        pc.setClipper(rect(100, 100, 200, 200));
        fill.setFillType(ToolFill.FillType.clipper);
        tools.startTool(fill);
        fill.setColor(Color.BLUE, true);
        frame();
        // the fill control's eyedropper reports the colour shown; the fill goes on, its layer intact
        final int[] picked = {0};
        // The eyedropper listener just records the colour it is given.
        editor.startEyedropper(new ToolColorPicker.Listener() {
            @Override public void onSelected(int color) { picked[0] = color; }
            @Override public void onNothingSelected() {}
        });
        tap(50, 50);
        // The tap at 50,50 over the red layer gives red.
        assertEquals(Color.RED, picked[0]);
        frame();
        fill.apply();
        // After apply, the red layer is intact at 50,50, the selection is blue at 150,150, and
        // 150,50 outside the selection stays white.
        assertEquals(Color.RED, px(50, 50));
        assertEquals(Color.BLUE, px(150, 150));
        assertEquals(Color.WHITE, px(150, 50));

        // as the picker does: the fill type is set before the fill tool starts
        tools.startTool(tools.getToolClipper());
        pc.setClipper(null);
        fill.setFillType(ToolFill.FillType.layer);
        tools.startTool(fill);
        fill.setColor(Color.GREEN, true);
        frame();
        fill.apply();
        // With no selection the layer fill reaches 150,50, which the clipped fill left white.
        assertEquals(Color.GREEN, px(150, 50));
        // a fill left without applying leaves no preview behind
        tools.startTool(tools.getToolClipper());
        fill.setFillType(ToolFill.FillType.layer);
        tools.startTool(fill);
        fill.setColor(Color.BLUE, true);
        frame();
        tools.startTool(tools.getToolClipper());
        frame();
        // mergeThumbnail at the project's full size still shows green at 150,50, not the blue set
        // before the tool was left.
        assertEquals(Color.GREEN, pc.getLayers().mergeThumbnail(pc.getProject().getSize()).getPixel(150, 50));
    }

    @Test
    public void anOvalSelectionConfinesFillAndCutToTheOval() {
        ToolClipper clipper = tools.getToolClipper();
        clipper.setSelectionType(ShapeType.oval);
        tools.startTool(clipper);
        // An oval inscribed in 20,20 through 180,180; 30,30 is inside those bounds but outside the
        // curve.
        drag(20, 20, 100, 100, 180, 180);
        ToolFill fill = tools.getToolFill();
        fill.setFillType(ToolFill.FillType.clipper);
        tools.startTool(fill);
        fill.setColor(Color.YELLOW, true);
        frame();
        fill.apply();
        assertEquals(Color.YELLOW, px(100, 100));
        // 30,30 stays white because it is outside the oval.
        assertEquals(Color.WHITE, px(30, 30));

        tools.startTool(clipper);
        // Cut clears the oval on the working layer, leaving the centre transparent while 30,30
        // stays white.
        editor.cut();
        assertEquals(0, Color.alpha(px(100, 100)));
        assertEquals(Color.WHITE, px(30, 30));
    }

    @Test
    public void transformFlipsAppliesRotatesAndRevertsAndLocksTheZoomMeanwhile() {
        // Before any tool starts, the zoom follows the pinch and doubles.
        assertEquals(2, pinch(), 0.01);
        ToolTransform transform = tools.getToolTransform();
        // A 100 px wide layer, red only on its left 50 px.
        addLayer(100, 50);
        tools.startTool(transform);
        // A horizontal flip moves the red from x 0 to 50 over to 50 to 100, so 75 is red and 25 is
        // white.
        transform.flip(true);
        transform.apply();
        assertEquals(Color.RED, px(75, 100));
        assertEquals(Color.WHITE, px(25, 100));
        assertTrue(pc.canUndo());

        transform.rotate(90);
        // While the transform tool has a pending change, the same pinch leaves the zoom at 1.
        assertEquals(1, pinch(), 0.01);
        frame();
        // After the 90 degree turn, 75,20 no longer shows red.
        assertEquals(Color.WHITE, px(75, 20));
        // Revert returns to the applied flip, turns off apply and cancel, and brings red back at
        // 75,20.
        transform.revert();
        assertFalse(transform.isApplyAndCancelEnabled());
        assertEquals(Color.RED, px(75, 20));
    }

    @Test
    public void selectionIsDrawnMovedAndCombined() {
        ToolClipper clipper = tools.getToolClipper();
        tools.startTool(clipper);
        // held still first (a long press), the drag still makes the chosen rectangle
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        // Idling 50 ms past the long-press timeout lets the long press fire before the move
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        touch(MotionEvent.ACTION_MOVE, 80, 80);
        touch(MotionEvent.ACTION_UP, 80, 80);
        assertEquals(new Rect(20, 20, 80, 80), pc.getClipper().getBounds());
        // a drag inside the selection moves it
        drag(50, 50, 60, 60, 70, 70);
        // Started inside the selection, the drag moves it by 20,20.
        assertEquals(new Rect(40, 40, 100, 100), pc.getClipper().getBounds());

        clipper.setSelectionOp(Region.Op.UNION);
        // The union adds 120,120 through 180,180. The point 110,110 lies between the two pieces
        // and stays outside.
        drag(120, 120, 150, 150, 180, 180);
        Region region = pc.getRegionClipper();
        assertTrue(region.contains(50, 50));
        assertTrue(region.contains(150, 150));
        assertFalse(region.contains(110, 110));
    }

    @Test
    public void cutClearsTheSelectionAndPasteTransformsTheCopy() {
        // A layer that covers the whole project in red.
        addLayer(200, 200);
        tools.startTool(tools.getToolClipper());
        // With no selection, cut is off.
        assertFalse(editor.canCut());
        pc.setClipper(rect(0, 0, 100, 100));
        editor.cut();
        assertEquals(Color.WHITE, px(50, 50));
        // Cut removes the top-left quarter of the red layer, so the white background shows at
        // 50,50 while 150,150 stays red.
        assertEquals(Color.RED, px(150, 150));

        // After pasteAndTransform with null, the transform tool is current and the pasted piece
        // shows red at 50,50 again.
        editor.pasteAndTransform(null);
        assertEquals(tools.getToolTransform(), tools.getCurrentTool());
        assertEquals(Color.RED, px(50, 50));
    }

    @Test
    public void cropAppliesASmallerFrame() {
        ToolCropper cropper = tools.getToolCropper();
        tools.startTool(cropper);
        // the crop toolbar is a little lower than the last one: the frame stays on the artboard
        editor.layout(0, 0, 400, 380);
        // The corner at 200,200 is dragged in to 100,120, leaving a frame from the origin that is
        // 100 wide and 120 high.
        drag(200, 200, 150, 150, 100, 120);
        assertTrue(cropper.isApplyAndCancelEnabled());
        cropper.apply();
        // The project's new size is checked within 1 px.
        assertEquals(100, pc.getProject().getWidth(), 1);
        assertEquals(120, pc.getProject().getHeight(), 1);
    }

    @Test
    public void draggedShapeAddsAShapeLayer() {
        ToolShape shape = tools.getToolShape();
        shape.setPrototype(ShapeType.rectangle.getPrototype());
        tools.startTool(shape);
        // The rectangle spans 20,20 through 120,120, so 70,70 inside it draws black and 150,150
        // outside it stays white.
        drag(20, 20, 60, 60, 120, 120);
        assertNotNull(pc.getWorkingLayer().getData().getAsDataShape());
        assertEquals(Color.BLACK, px(70, 70));
        assertEquals(Color.WHITE, px(150, 150));
    }

    @Test
    public void tappedTextIsKeptOnOkAndRemovedOnCancel() {
        ToolTexter texter = tools.getToolText();
        final ToolTexter.EditTextListener[] editing = new ToolTexter.EditTextListener[1];
        texter.setTextEditor(new ToolTexter.TextEditor() {
            @Override public void editTextLayer(String text, ToolTexter.EditTextListener listener) { editing[0] = listener; }
            @Override public boolean isShowing() { return true; }
        });
        texter.setTextSize(20);
        tools.startTool(texter);
        // The tap asks the text editor for a text, and OK keeps Hello as the working layer's text.
        tap(20, 30);
        editing[0].onTextEditOK("Hello");
        assertEquals("Hello", pc.getWorkingLayer().getData().getAsDataText().getText());

        editing[0] = null;
        tap(150, 180);
        // Cancelling the second text removes its layer. The root keeps two layers, the background
        // and Hello, and no layer is working.
        editing[0].onTextEditCancel(false);
        assertEquals(2, pc.getProject().getRoot().size());
        assertNull(pc.getWorkingLayer());

        // a long press released in place and a cancelled drag make no text box
        editing[0] = null;
        // A long press released in place, then a drag ended by ACTION_CANCEL.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        touch(MotionEvent.ACTION_UP, 100, 100);
        touch(MotionEvent.ACTION_DOWN, 40, 40);
        touch(MotionEvent.ACTION_MOVE, 120, 120);
        touch(MotionEvent.ACTION_CANCEL, 120, 120);
        // editing stays null, so neither gesture asked for a text.
        assertNull(editing[0]);
        assertEquals(2, pc.getProject().getRoot().size());
    }

    @Test
    public void fxRunsAFilterAndAppliesIt() throws InterruptedException {
        ToolFx fx = tools.getToolFx();
        tools.startTool(fx);
        // The first descriptor at 80 percent.
        fx.setPrototypeDescriptor(PrototypeDescriptor.getAll().get(0));
        fx.setNumericPercent(80);
        fx.update();
        final boolean[] applied = {false};
        fx.applyFilter(() -> applied[0] = true);
        // Completion arrives through the main looper, so the loop idles it up to 100 times with 20
        // ms sleeps.
        for (int i = 0; i < 100 && !applied[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(applied[0]);
        assertTrue(pc.canUndo());
    }

    @Test
    public void filterPipeFillsTheDestinationThenTells() {
        Bitmap source = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap destination = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        final int[] told = {0};
        // The callback reads a destination pixel when it is called, so the check shows the
        // destination was filled before the call.
        FilterPipe pipe = new FilterPipe(source, destination, () -> told[0] = destination.getPixel(3, 1));
        pipe.setFilter(PrototypeDescriptor.getAll().get(0));
        pipe.process();
        assertEquals(Color.RED, told[0]);
        Bitmap larger = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        // A larger 8 x 4 destination is filled as well.
        pipe.setDestination(larger);
        pipe.process();
        assertEquals(Color.RED, larger.getPixel(3, 0));
        pipe.destroy();
        // destroy also recycles the source bitmap.
        assertTrue(source.isRecycled());
    }

    @Test
    public void adjustmentChangesHowTheLayerDraws() {
        ToolAdjustment adjustment = tools.getToolAdjustment();
        tools.startTool(adjustment);
        ColorMatrix dark = new ColorMatrix();
        // Scale 0 for red, green and blue and 1 for alpha turns any opaque colour black.
        dark.setScale(0, 0, 0, 1);
        adjustment.setEffect(new Effect(dark));
        adjustment.pushVersion();
        assertEquals(Color.BLACK, px(100, 100));
        // After the tool switch, undo is available.
        tools.startTool(tools.getToolDraw());
        assertTrue(pc.canUndo());
    }

    @Test
    public void undoAndRedoStepThroughLocalThenGlobalHistory() {
        tools.startTool(tools.getToolClipper());
        // A selection from 20,20 through 80,80.
        drag(20, 20, 50, 50, 80, 80);
        assertTrue(editor.canUndo());
        editor.undo();
        assertNull(pc.getClipper());
        editor.redo();
        assertNotNull(pc.getClipper());
        pc.setClipper(null);

        tools.startTool(tools.getToolDraw());
        drag(50, 100, 100, 100, 150, 100);
        assertEquals(Color.BLACK, px(100, 100));
        // the stroke's history entry is still pending: undo writes it first, then steps back
        editor.undo();
        assertEquals(Color.WHITE, px(100, 100));
        assertTrue(editor.canRedo());
        editor.redo();
        assertEquals(Color.BLACK, px(100, 100));
    }

    @Test
    public void toolsRefuseAHiddenLayerAndATransformWithoutLayer() {
        Layer background = pc.getWorkingLayer();
        background.setVisible(false);
        drag(50, 100, 100, 100, 150, 100);
        // The hidden layer refuses the stroke with a toast, and the pixel below is still white.
        assertEquals("The layer is hidden.", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.WHITE, background.getData().getAsDataPixels().getBitmap().getPixel(100, 100));

        // With no working layer, the transform tool refuses the drag with its own toast.
        pc.setWorkingLayer(null);
        tools.startTool(tools.getToolTransform());
        drag(50, 100, 100, 100, 150, 100);
        assertEquals("Select a layer first.", ShadowToast.getTextOfLatestToast());
    }
}
