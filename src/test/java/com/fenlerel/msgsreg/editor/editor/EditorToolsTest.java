package com.fenlerel.msgsreg.editor.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.msgsreg.common.geometry.Size;
import com.fenlerel.msgsreg.common.serialize.SerializablePath;
import com.fenlerel.msgsreg.common.serialize.SerializableRegion;
import com.fenlerel.msgsreg.editor.layers.Effect;
import com.fenlerel.msgsreg.editor.layers.Layer;
import com.fenlerel.msgsreg.editor.layers.Pixels;
import com.fenlerel.msgsreg.editor.model.ProjectContext;
import com.fenlerel.msgsreg.editor.model.ProjectContextListener;
import com.fenlerel.msgsreg.editor.model.ProjectContextWrapper;
import com.fenlerel.msgsreg.editor.model.ProjectHistoryType;
import com.fenlerel.msgsreg.editor.settings.BrushSettingsDefaults;
import com.fenlerel.msgsreg.editor.settings.FontsManager;
import com.fenlerel.msgsreg.editor.settings.FontsManagerWrapper;
import com.fenlerel.msgsreg.editor.settings.ShapeType;
import com.fenlerel.msgsreg.opengles.renderer.PrototypeDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Every tool job through an Editor on a 200 x 200 project, driven by touches on the view. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    static class Host extends ContextWrapper implements ProjectContextWrapper, FontsManagerWrapper {
        ProjectContext pc;

        Host(Context base) {
            super(base);
        }

        @Override public ProjectContext getProjectContext() { return pc; }
        @Override public void setProjectContext(ProjectContext pc) { this.pc = pc; }
        @Override public void addListener(ProjectContextListener listener) {}
        @Override public FontsManager getFontsManager() { return new FontsManager(this); }
    }

    private Editor editor;
    private ProjectContext pc;
    private Editor.ToolsController tools;

    @Before
    public void setUp() {
        Host host = new Host(Robolectric.buildActivity(Activity.class).setup().get());
        host.pc = pc = ProjectContext.createNew(host, new Size(200, 200));
        pc.pushHistory(ProjectHistoryType.project_context_changed);
        editor = new Editor(host);
        editor.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        editor.layout(0, 0, 400, 400);
        editor.onProjectContextReplaced();
        tools = editor.getToolsController();
    }

    private float[] screen(float x, float y) {
        float[] p = {x, y};
        editor.getZoom().getWorldOnScreen().mapPoints(p);
        return p;
    }

    private void touch(int action, float x, float y) {
        float[] p = screen(x, y);
        long now = SystemClock.uptimeMillis();
        editor.onTouchEvent(MotionEvent.obtain(now, now, action, p[0], p[1], 0));
    }

    /** Drags through the given world points (x, y pairs). */
    private void drag(float... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2)
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void fingers(int action, float... xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
        }
        long now = SystemClock.uptimeMillis();
        editor.onTouchEvent(MotionEvent.obtain(now, now, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers on screen spread from 100 px apart to 200 px apart; returns the zoom's scale change. */
    private float pinch() {
        float before = editor.getZoom().fromWorldToScreen(1);
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        fingers(MotionEvent.ACTION_DOWN, 150, 300);
        fingers(MotionEvent.ACTION_POINTER_DOWN | second, 150, 300, 250, 300);
        fingers(MotionEvent.ACTION_MOVE, 100, 300, 300, 300);
        fingers(MotionEvent.ACTION_POINTER_UP | second, 100, 300, 300, 300);
        fingers(MotionEvent.ACTION_UP, 100, 300);
        return editor.getZoom().fromWorldToScreen(1) / before;
    }

    private void frame() {
        editor.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    /** The project as it draws now, at a world point. */
    private int px(int x, int y) {
        return pc.getLayers().merge().getPixel(x, y);
    }

    private Layer addLayer(Bitmap bitmap) {
        Layer layer = new Layer("piece", new Pixels(bitmap, new Matrix()));
        pc.getProject().getRoot().add(layer);
        pc.setWorkingLayer(layer);
        return layer;
    }

    private Bitmap leftRed(int w, int h, int redWidth) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(0, 0, redWidth, h, red);
        return bitmap;
    }

    private static SerializableRegion rect(float l, float t, float r, float b) {
        return new SerializableRegion(new SerializablePath(new RectF(l, t, r, b)));
    }

    @Test
    public void strokesDrawSimpleBrushEraseAndMask() {
        ToolDraw draw = tools.getToolDraw();
        assertEquals(draw, tools.getCurrentTool());
        drag(50, 100, 100, 100, 150, 100);
        assertEquals(Color.BLACK, px(100, 100));
        assertEquals(Color.WHITE, px(100, 130));

        draw.setType(ToolDraw.Type.brush);
        draw.setBrushSettings(BrushSettingsDefaults.inkpen.build());
        drag(50, 50, 100, 50, 150, 50);
        assertEquals(Color.BLACK, px(100, 50));
        assertEquals(Color.WHITE, px(100, 75));

        draw.setType(ToolDraw.Type.erase);
        drag(50, 150, 100, 150, 150, 150);
        assertEquals(0, Color.alpha(px(100, 150)));
        assertEquals(Color.WHITE, px(100, 175));

        // a new revealing mask hides the layer except where the mask brush paints
        draw.setType(ToolDraw.Type.mask);
        drag(50, 20, 100, 20, 150, 20);
        assertNotNull(pc.getWorkingLayer().getMask());
        assertEquals(Color.WHITE, px(100, 20));
        assertEquals(0, Color.alpha(px(100, 130)));
    }

    @Test
    public void fillFillsTheSelectionThenTheLayer() {
        ToolFill fill = tools.getToolFill();
        // as the selection toolbar does: the fill type is set, then the fill tool starts
        tools.startTool(tools.getToolClipper());
        pc.setClipper(rect(0, 0, 100, 100));
        fill.setFillType(ToolFill.FillType.clipper);
        tools.startTool(fill);
        fill.setColor(Color.RED, true);
        frame();
        fill.apply();
        assertEquals(Color.RED, px(50, 50));
        assertEquals(Color.WHITE, px(150, 150));

        tools.startTool(tools.getToolClipper());
        pc.setClipper(null);
        fill.setFillType(ToolFill.FillType.layer);
        tools.startTool(fill);
        fill.setColor(Color.BLUE, true);
        frame();
        fill.apply();
        assertEquals(Color.BLUE, px(150, 150));
    }

    @Test
    public void transformFlipsAppliesRotatesAndReverts() {
        ToolTransform transform = tools.getToolTransform();
        transform.setListener(() -> {});
        addLayer(leftRed(100, 200, 50));
        tools.startTool(transform);
        transform.flip(true);
        assertTrue(transform.isApplyAndCancelEnabled());
        transform.apply();
        assertEquals(Color.RED, px(75, 100));
        assertEquals(Color.WHITE, px(25, 100));
        assertTrue(pc.canUndo());

        transform.rotate(90);
        frame();
        assertEquals(Color.WHITE, px(75, 20));
        transform.revert();
        assertFalse(transform.isApplyAndCancelEnabled());
        assertEquals(Color.RED, px(75, 20));
    }

    @Test
    public void rectangleDragSelectsAndUnionAddsASecond() {
        ToolClipper clipper = tools.getToolClipper();
        tools.startTool(clipper);
        drag(20, 20, 50, 50, 80, 80);
        assertEquals(new Rect(20, 20, 80, 80), pc.getClipper().getBounds());

        clipper.setSelectionOp(Region.Op.UNION);
        drag(120, 120, 150, 150, 180, 180);
        Region region = pc.getRegionClipper();
        assertTrue(region.contains(50, 50));
        assertTrue(region.contains(150, 150));
        assertFalse(region.contains(100, 100));
    }

    @Test
    public void cutClearsTheSelectionAndPasteTransformsTheCopy() {
        addLayer(leftRed(200, 200, 200));
        tools.startTool(tools.getToolClipper());
        assertFalse(editor.canCut());
        pc.setClipper(rect(0, 0, 100, 100));
        assertTrue(editor.canCut());
        editor.cut();
        assertEquals(Color.WHITE, px(50, 50));
        assertEquals(Color.RED, px(150, 150));

        tools.getToolTransform().setListener(() -> {});
        final boolean[] started = {false};
        editor.pasteAndTransform(() -> started[0] = true);
        assertTrue(started[0]);
        assertEquals(tools.getToolTransform(), tools.getCurrentTool());
        assertEquals(3, pc.getProject().getRoot().size());
        assertEquals(Color.RED, px(50, 50));
    }

    @Test
    public void cropAppliesASmallerFrame() {
        ToolCropper cropper = tools.getToolCropper();
        cropper.setListener(new ToolCropper.Listener() {
            @Override public void onCropChanged(int width, int height) {}
            @Override public void onStateChanged() {}
        });
        tools.startTool(cropper);
        drag(200, 200, 150, 150, 100, 120);
        assertTrue(cropper.isApplyAndCancelEnabled());
        cropper.apply();
        assertEquals(100, pc.getProject().getWidth(), 1);
        assertEquals(120, pc.getProject().getHeight(), 1);
    }

    @Test
    public void draggedShapeAddsAShapeLayer() {
        ToolShape shape = tools.getToolShape();
        shape.setPrototype(ShapeType.rectangle.getPrototype());
        tools.startTool(shape);
        drag(20, 20, 60, 60, 120, 120);
        Layer layer = pc.getWorkingLayer();
        assertNotNull(layer.getData().getAsDataShape());
        assertEquals(2, pc.getProject().getRoot().size());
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
        tap(20, 30);
        editing[0].onTextEditOK("Hello");
        assertEquals("Hello", pc.getWorkingLayer().getData().getAsDataText().getText());
        assertEquals(2, pc.getProject().getRoot().size());

        editing[0] = null;
        tap(150, 180);
        editing[0].onTextEditCancel(false);
        assertEquals(2, pc.getProject().getRoot().size());
        assertNull(pc.getWorkingLayer());
    }

    @Test
    public void eyedropperReportsTheColourUnderTheFinger() {
        addLayer(leftRed(100, 200, 100));
        final int[] picked = {0};
        editor.startEyedropper(new ToolColorPicker.Listener() {
            @Override public void onSelected(int color) { picked[0] = color; }
            @Override public void onNothingSelected() {}
        });
        tap(50, 50);
        assertEquals(Color.RED, picked[0]);
        // the draw tool has the touches again
        drag(120, 100, 150, 100, 190, 100);
        assertEquals(Color.BLACK, px(150, 100));
    }

    @Test
    public void fxRunsAFilterAndAppliesIt() throws InterruptedException {
        ToolFx fx = tools.getToolFx();
        fx.setListener(new ToolFx.Listener() {
            @Override public void onValuesChanged() {}
            @Override public void onCloseRequested() {}
        });
        tools.startTool(fx);
        fx.setPrototypeDescriptor(PrototypeDescriptor.getAll().get(0));
        assertTrue(fx.hasNumericParam());
        fx.setNumericPercent(80);
        fx.update();
        assertTrue(fx.canUndo());
        final boolean[] applied = {false};
        fx.applyFilter(() -> applied[0] = true);
        for (int i = 0; i < 100 && !applied[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(applied[0]);
        assertTrue(pc.canUndo());
        assertEquals(Color.WHITE, px(100, 100));
    }

    @Test
    public void adjustmentChangesHowTheLayerDraws() {
        ToolAdjustment adjustment = tools.getToolAdjustment();
        adjustment.setListener(new ToolAdjustment.Listener() {
            @Override public void onCloseRequested() {}
            @Override public void onEffectChanged() {}
        });
        tools.startTool(adjustment);
        ColorMatrix dark = new ColorMatrix();
        dark.setScale(0, 0, 0, 1);
        adjustment.setEffect(new Effect(dark));
        adjustment.pushVersion();
        assertEquals(Color.BLACK, px(100, 100));
        tools.startTool(tools.getToolDraw());
        assertTrue(pc.canUndo());
    }

    @Test
    public void undoAndRedoStepThroughLocalThenGlobalHistory() {
        tools.startTool(tools.getToolClipper());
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
    public void twoFingersZoomUnlessTheToolLocksIt() {
        assertEquals(2, pinch(), 0.01);
        ToolTransform transform = tools.getToolTransform();
        transform.setListener(() -> {});
        tools.startTool(transform);
        transform.rotate(90);
        assertEquals(1, pinch(), 0.01);
    }

    @Test
    public void toolsRefuseAHiddenLayerAndATransformWithoutLayer() {
        Layer background = pc.getWorkingLayer();
        background.setVisible(false);
        drag(50, 100, 100, 100, 150, 100);
        assertEquals("The layer is hidden.", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.WHITE, background.getData().getAsDataPixels().getBitmap().getPixel(100, 100));

        ToolTransform transform = tools.getToolTransform();
        transform.setListener(() -> {});
        pc.setWorkingLayer(null);
        tools.startTool(transform);
        drag(50, 100, 100, 100, 150, 100);
        assertEquals("Select a layer first.", ShadowToast.getTextOfLatestToast());
    }
}
