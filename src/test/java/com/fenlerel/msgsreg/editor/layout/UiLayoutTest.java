/*
 * Robolectric tests that drive the editor's toolbars through MainActivityLayout the way a user
 * would: they pick a tool state, touch the editor at world points, click buttons and fill popups.
 * They then check tool settings, layer data, project size and undo history. setUp builds a new
 * UiTestActivity for each test, so every test starts from its own 200x100 project. Project changes
 * reach the layout through a task posted on the main looper, so tests call idle() before checking
 * toolbar state that depends on those changes.
 */
package com.fenlerel.msgsreg.editor.layout;

import android.app.AlertDialog;
import android.graphics.*;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.serialize.*;
import com.fenlerel.msgsreg.common.ui.color.OptionColor;
import com.fenlerel.msgsreg.common.ui.options.*;
import com.fenlerel.msgsreg.common.ui.utils.LabelAndSeekbar;
import com.fenlerel.msgsreg.editor.editor.Editor;
import com.fenlerel.msgsreg.editor.editor.ToolDraw;
import com.fenlerel.msgsreg.editor.layers.*;
import com.fenlerel.msgsreg.editor.layout.MainActivityLayout.StateToolbar;
import com.fenlerel.msgsreg.editor.model.Layers;
import com.fenlerel.msgsreg.editor.model.ProjectContext;
import com.fenlerel.msgsreg.editor.settings.BrushManager;
import com.fenlerel.msgsreg.editor.settings.BrushSettingsDefaults;
import com.fenlerel.msgsreg.editor.settings.ShapeType;
import com.fenlerel.msgsreg.editor.toolbars.Toolbar;
import com.fenlerel.msgsreg.editor.toolbars.draw.DrawTool;
import com.fenlerel.msgsreg.editor.toolbars.select.SelectionShapeType;
import com.fenlerel.msgsreg.editor.toolbars.text.TextAlign;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The toolbars and tool controls, driven through MainActivityLayout on a new 200x100 project. */
@RunWith(RobolectricTestRunner.class)
public class UiLayoutTest {
    private UiTestActivity activity;
    private MainActivityLayout layout;
    /**
     * The editor's tool controller; tests read the current tool and each tool's settings from it.
     */
    private Editor.ToolsController tools;
    /**
     * The activity's project; tests read pixels, layers, size and undo state from it.
     */
    private ProjectContext pc;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so onCreate has built the
        // layout and the project before the fields below are read.
        activity = Robolectric.buildActivity(UiTestActivity.class).setup().get();
        layout = activity.layout;
        tools = layout.getEditor().getToolsController();
        pc = activity.projectContext;
    }

    /** A tap on the state's picker button. */
    private Toolbar open(StateToolbar state) {
        // Calls the same handler as the picker button; idle() then runs the posted work so the
        // state and toolbar are settled before the check.
        layout.onToolPicked(state);
        idle();
        assertSame(state, layout.getState());
        return layout.getToolbar(state);
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including the onProjectContextChange
        // posts queued by UiTestActivity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One frame of the editor, as the screen draws it (tools paint their preview there). */
    private void frame() {
        idle();
        // A small 50x50 target is enough, because only the side effects of drawing a frame are
        // needed and the pixels are thrown away.
        layout.getEditor().draw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
    }

    /** A tap on the editor at a world point. */
    private void tap(float x, float y) {
        // With one point, drag sends a down and then an up at the same place, with no moves.
        drag(x, y);
    }

    /** A touch on the editor through world points (x, y pairs): down, moves, up. */
    private void drag(float... xy) {
        // The array is cloned because mapPoints writes its results in place, and the caller's
        // array is left as given.
        float[] p = xy.clone();
        // Touch events carry screen coordinates, so each world pair is mapped through the editor's
        // current zoom before it is sent.
        layout.getEditor().getZoom().getWorldOnScreen().mapPoints(p);
        // Every event in the gesture gets this one timestamp for both its down time and its event
        // time.
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < p.length; i += 2) {
            // The first pair becomes the down and each later pair a move; drag(0, 0, 25, 25, 50,
            // 50) gives a down at (0,0), moves to (25,25) and (50,50), then an up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            layout.getEditor().onTouchEvent(MotionEvent.obtain(now, now, action, p[i], p[i + 1], 0));
        }
        // The up repeats the last pair, so a one-point tap goes down and up at the same spot.
        layout.getEditor().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p[p.length - 2], p[p.length - 1], 0));
    }

    /** The text editor popup's field: types the text, then presses Done. */
    private void typeInPopup(String text) {
        // The application shadow returns the most recently shown popup, which is the one the
        // preceding tap opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The field is taken as the first child of the popup's content view.
        EditText field = (EditText) ((ViewGroup) popup.getContentView()).getChildAt(0);
        // a text field: the soft keyboard edits it as text and sends Done
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        // append adds to whatever the field holds, so an empty string leaves the field as the
        // popup opened it.
        field.append(text);
        // Sending Done through onEditorAction takes the same route as the keyboard's Done key,
        // which commits the text and closes the popup.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(popup.isShowing());
    }

    private int pixel(int x, int y) {
        // Casts the working layer's data to Pixels, so it only works while that layer holds a
        // bitmap, as the new project's starting layer does.
        return ((Pixels) pc.getWorkingLayer().getData()).getBitmap().getPixel(x, y);
    }

    @Test
    public void drawBrushPresetsAndAdvancedPopup() {
        Toolbar bar = open(StateToolbar.draw);
        // Selects the pencil by its DrawTool ordinal; the draw tool then works as a brush, with
        // the spacing stored for the pencil preset.
        OptionSelectFromList.find(bar, R.id.draw_type_list).select(DrawTool.pencil.ordinal());
        ToolDraw draw = tools.getToolDraw();
        assertSame(ToolDraw.Type.brush, draw.getType());
        SerializableBrushSettings pencil = BrushManager.loadSettingsForDefault(activity, BrushSettingsDefaults.pencil);
        assertEquals(pencil.getSpacing(), draw.getBrushSettings().getSpacing(), 1e-6);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.brush_wrapper_advanced).getVisibility());

        OptionDropView advanced = OptionDropView.find(bar, R.id.brush_advanced);
        advanced.showPopupWindow();
        View popup = advanced.getPopupView();
        LabelAndSeekbar scatter = (LabelAndSeekbar) popup.findViewById(R.id.brush_scatter);
        // Passes progress 500 as if the user moved the bar; the check below expects the stored
        // scatter to be half of 6.29.
        scatter.onProgressChanged(scatter.getSeekBar(), 500, true);
        // OK saves the settings to the pencil preset, so a fresh loadSettingsForDefault sees the
        // new scatter, and the draw tool holds the same value.
        popup.findViewById(R.id.btn_ok).performClick();
        assertFalse(advanced.isPopupShowing());
        float stored = BrushManager.loadSettingsForDefault(activity, BrushSettingsDefaults.pencil).getScatter();
        assertEquals(6.29f / 2, stored, 0.01);
        assertEquals(stored, draw.getBrushSettings().getScatter(), 1e-6);
        // the scatter bar shows the scatter (not the angle) when the popup is loaded again
        advanced.showPopupWindow();
        // Cancel closes the popup without saving, and the bar still shows 500 from the reload.
        popup.findViewById(R.id.btn_cancel).performClick();
        assertEquals(500, scatter.getSeekBar().getProgress());

        // Switching to the eraser keeps the scatter saved above, shows the eraser controls and
        // hides the colour and size row.
        OptionSelectFromList.find(bar, R.id.draw_type_list).select(DrawTool.erase.ordinal());
        assertSame(ToolDraw.Type.erase, draw.getType());
        assertEquals(stored, draw.getBrushSettings().getScatter(), 1e-6);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.brush_wrapper_erase).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.brush_wrapper_color_and_size).getVisibility());
    }

    @Test
    public void textSizeAlignmentAndFont() {
        Text text = new Text();
        text.setText("Hi");
        text.setTextBounds(new TextBounds.TextAnchor(new PointF(20, 60)));
        text.setFill(SerializablePaint.fill(Color.BLACK));
        text.setFont(SerializableFont.SERIF);
        text.setTextSize(30);
        // The layer is added to the root and made working, so the text toolbar edits this Text
        // object directly.
        Layer layer = new Layer("T", text);
        pc.getProject().getRoot().add(layer);
        pc.setWorkingLayer(layer);
        Toolbar bar = open(StateToolbar.text);

        // Each control writes straight into the Text; the final canUndo shows that the changes
        // were recorded.
        OptionSelectValue.find(bar, R.id.text_size).setValue(55);
        assertEquals(55, text.getTextSize(), 1e-6);
        OptionRadioButtons.find(bar, R.id.text_align).select(TextAlign.center.ordinal());
        assertSame(Paint.Align.CENTER, text.getAlign());
        // Index 2 of the font list matches the third font of the activity's FontsManager.
        OptionSelectFromList.find(bar, R.id.text_font).select(2);
        assertEquals(activity.fonts.getFonts().get(2).getTypeface(), text.getFont().getTypeface());
        assertTrue(pc.canUndo());
    }

    @Test
    public void textTypedInThePopupEditorMakesALayerUnlessLeftEmpty() {
        open(StateToolbar.text);
        // A tap with the text tool opens the popup editor that typeInPopup fills in.
        tap(100, 50);
        typeInPopup("Hey");
        assertEquals("Hey", pc.getWorkingLayer().getData().getAsDataText().getText());
        // The root now holds the starting layer plus the new text layer.
        assertEquals(2, pc.getProject().getRoot().size());
        tap(150, 80);
        // Committing empty text adds no layer, so the root still holds two.
        typeInPopup("");
        assertEquals(2, pc.getProject().getRoot().size());
    }

    @Test
    public void clipperShapeOpFillAndClipboard() {
        Toolbar bar = open(StateToolbar.select);
        // The carousel uses SelectionShapeType and the tool reports ShapeType; ellipse maps to
        // oval.
        OptionCarousel.find(bar, R.id.selection_shape).select(SelectionShapeType.ellipse.ordinal());
        assertSame(ShapeType.oval, tools.getToolClipper().getSelectionType());
        // Index 1 of the operation list is union.
        OptionListFromEnum.find(bar, R.id.selection_op).select(1);
        assertSame(Region.Op.UNION, tools.getToolClipper().getSelectionOp());
        // With no selection and nothing on the clipboard, cut, copy and paste all start disabled.
        for (int id : new int[]{R.id.action_cut, R.id.action_copy, R.id.action_paste}) {
            assertFalse(bar.findViewById(id).isEnabled());
        }
        // a selection drawn or cleared by touch sets Cut and Copy at once
        drag(0, 0, 25, 25, 50, 50);
        idle();
        assertTrue(bar.findViewById(R.id.action_copy).isEnabled());
        // A tap clears the selection, which disables copy again.
        tap(100, 80);
        idle();
        assertFalse(bar.findViewById(R.id.action_copy).isEnabled());
        drag(0, 0, 25, 25, 50, 50);
        idle();
        assertTrue(bar.findViewById(R.id.action_cut).isEnabled());
        assertTrue(bar.findViewById(R.id.action_copy).isEnabled());
        assertFalse(bar.findViewById(R.id.action_paste).isEnabled());
        // Cut clears the selected pixels: (10,10) lies inside the ellipse in (0,0)-(50,50), about
        // 21 from its centre against a radius of 25, so it reads 0. Cut also fills the clipboard,
        // which enables paste.
        bar.findViewById(R.id.action_cut).performClick();
        idle();
        assertTrue(bar.findViewById(R.id.action_paste).isEnabled());
        assertEquals(0, ((Pixels) pc.getWorkingLayer().getData()).getBitmap().getPixel(10, 10));

        // Paste moves the layout to the transform state.
        bar.findViewById(R.id.action_paste).performClick();
        idle();
        assertSame(StateToolbar.transform, layout.getState());

        // The selection is cleared first; Fill on the select toolbar then switches to the fill
        // state and makes the fill tool current.
        pc.setClipper(null);
        open(StateToolbar.select).findViewById(R.id.action_fill).performClick();
        idle();
        assertSame(StateToolbar.fill, layout.getState());
        assertSame(tools.getToolFill(), tools.getCurrentTool());
    }

    @Test
    public void transformButtonsAndTarget() {
        Layer layer = pc.getWorkingLayer();
        Toolbar bar = open(StateToolbar.transform);
        View apply = bar.findViewById(R.id.apply_transform);
        // Rotate and flip stage a pending transform, which enables Apply; Revert drops it, so the
        // bounds stay at 200x100.
        bar.findViewById(R.id.rot_cw).performClick();
        bar.findViewById(R.id.flip_hor).performClick();
        idle();
        assertTrue(apply.isEnabled());
        bar.findViewById(R.id.revert_transform).performClick();
        idle();
        assertEquals(new Rect(0, 0, 200, 100), layer.getData().getWorldBounds());

        // After one counter-clockwise turn is applied, the bounds become (50,0)-(150,100), and
        // Apply turns off because nothing is pending.
        bar.findViewById(R.id.rot_ccw).performClick();
        apply.performClick();
        idle();
        assertEquals(new Rect(50, 0, 150, 100), layer.getData().getWorldBounds());
        assertFalse(apply.isEnabled());

        // An enabled hiding mask makes the mask available as a transform target.
        layer.setMask(new Mask(Mask.Type.hiding));
        layer.setMaskEnabled(true);
        OptionDropView target = OptionDropView.find(bar, R.id.transform_type);
        target.showPopupWindow();
        // a type set while the popup is closed is shown, and kept, when it opens again
        target.hidePopupWindow();
        tools.getToolTransform().setTransformType(Layers.TransformType.both);
        target.showPopupWindow();
        assertSame(Layers.TransformType.both, tools.getToolTransform().getTransformType());
        assertTrue(((RadioButton) target.getPopupView().findViewById(R.id.target_both)).isChecked());
        assertTrue(target.isPopupShowing());
        RadioButton mask = (RadioButton) target.getPopupView().findViewById(R.id.target_mask);
        assertTrue(mask.isEnabled());
        // Choosing a target sets the tool's type and closes the popup.
        mask.performClick();
        assertSame(Layers.TransformType.mask, tools.getToolTransform().getTransformType());
        assertFalse(target.isPopupShowing());
        // Once the mask is disabled, the mask option is disabled the next time the popup opens.
        layer.setMaskEnabled(false);
        target.showPopupWindow();
        assertFalse(target.getPopupView().findViewById(R.id.target_mask).isEnabled());
    }

    @Test
    public void fillAndCrop() {
        Toolbar fill = open(StateToolbar.fill);
        // Red is picked and a frame is drawn before Apply; Apply fills the working layer, so
        // (10,10) turns red.
        OptionColor.find(fill, R.id.fill_color).pickColor(Color.RED);
        frame();
        fill.findViewById(R.id.fill_apply).performClick();
        assertEquals(Color.RED, pixel(10, 10));

        Toolbar crop = open(StateToolbar.crop);
        TextView size = (TextView) crop.findViewById(R.id.crop_size);
        assertEquals("200 \u00d7 100", size.getText().toString());
        assertFalse(crop.findViewById(R.id.crop_apply).isEnabled());
        // A 1:1 ratio on 200x100 gives 100x100, the largest square that fits the height.
        crop.findViewById(R.id.crop_ratio_1_1).performClick();
        idle();
        assertEquals("100 \u00d7 100", size.getText().toString());
        crop.findViewById(R.id.crop_reset).performClick();
        assertEquals("200 \u00d7 100", size.getText().toString());
        // A 16:9 ratio at height 100 gives a width of 177 (100 * 16 / 9 = 177.7, dropped to 177),
        // and Apply resizes the project to it.
        crop.findViewById(R.id.crop_ratio_16_9).performClick();
        crop.findViewById(R.id.crop_apply).performClick();
        idle();
        assertEquals(177, pc.getProject().getWidth());
        assertEquals(100, pc.getProject().getHeight());
    }

    @Test
    public void shapeKindAndFill() {
        Shape shape = new Shape();
        shape.setRegion(new SerializableRegion(new SerializablePath(new RectF(10, 10, 60, 60))));
        shape.setFill(SerializablePaint.fill(Color.BLACK));
        Layer layer = new Layer("S", shape);
        pc.getProject().getRoot().add(layer);
        pc.setWorkingLayer(layer);
        Toolbar bar = open(StateToolbar.shape);
        // The shape tool has no prototype until a shape kind is chosen.
        assertNull(tools.getToolShape().getPrototype());
        OptionRadioButtons.find(bar, R.id.shape_kind).select(SelectionShapeType.ellipse.ordinal());
        assertNotNull(tools.getToolShape().getPrototype());
        // The fill colour goes into the working layer's Shape and is read back as its solid
        // colour.
        OptionColor.find(bar, R.id.shape_fill).pickColor(Color.BLUE);
        assertEquals(Color.BLUE, shape.getFill().getSolidColor(0));
    }

    @Test
    public void eyedropperPicksTheBrushColourFromTheCanvas() {
        Toolbar bar = open(StateToolbar.draw);
        // The eyedropper takes the next tap; the canvas at (150,80) is white, so white becomes the
        // brush colour, and the draw tool stays current.
        OptionColor.find(bar, R.id.brush_color).startEyedropper();
        tap(150, 80);
        assertEquals(Color.WHITE, SerializableColorSolid.getSolidColor(tools.getToolDraw().getBrushImage().getColorData()));
        assertSame(tools.getToolDraw(), tools.getCurrentTool());
    }

    @Test
    public void fxFilterValueColourResetApply() throws InterruptedException {
        Toolbar bar = open(StateToolbar.fx);
        OptionSelectValue value = OptionSelectValue.find(bar, R.id.fx_value);
        OptionColor color = OptionColor.find(bar, R.id.fx_color);
        // The value control stays disabled until a filter is chosen; filters 0 and 2 leave the
        // colour disabled, and filter 1 enables it.
        assertFalse(value.isEnabled());
        OptionSelectFromList filter = OptionSelectFromList.find(bar, R.id.fx_filter);
        filter.select(0);
        assertTrue(value.isEnabled());
        assertFalse(color.isEnabled());
        filter.select(2);
        assertFalse(color.isEnabled());
        filter.select(1);
        assertTrue(color.isEnabled());
        value.setValue(80);
        color.pickColor(Color.BLUE);
        assertEquals(80, tools.getToolFx().getNumericPercent());
        // Reset returns the tool to 50 percent and red.
        bar.findViewById(R.id.fx_reset).performClick();
        assertEquals(50, tools.getToolFx().getNumericPercent());
        assertEquals(Color.RED, tools.getToolFx().getColorValue());
        color.pickColor(Color.BLUE);
        // The undo step can arrive later, so the loop polls up to 1000 times, 20 ms apart, running
        // looper tasks each time until canUndo turns true.
        bar.findViewById(R.id.fx_apply).performClick();
        for (int i = 0; i < 1000 && !pc.canUndo(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(pc.canUndo());
        assertEquals(Color.BLUE, tools.getToolFx().getColorValue());
    }

    @Test
    public void adjustmentValuesUndoAndReset() {
        Toolbar bar = open(StateToolbar.adjustment);
        OptionSelectValue brightness = OptionSelectValue.find(bar, R.id.adjust_brightness);
        // opened and closed without a change: no undo step
        brightness.showPopupWindow();
        brightness.hidePopupWindow();
        assertFalse(layout.getEditor().canUndo());
        brightness.showPopupWindow();
        // Setting 40 shows up as 102 at index 4 of the layer's effect array and moves the bar from
        // 500 to 700.
        brightness.setValue(40);
        brightness.hidePopupWindow();
        Layer layer = pc.getWorkingLayer();
        assertEquals(102, layer.getEffect().getArray()[4], 0.01);
        // Undo removes the effect and returns the bar to 500; redo brings the bar back to 700.
        layout.getEditor().undo();
        assertNull(layer.getEffect());
        assertEquals(500, brightness.getSeekBar().getProgress());
        layout.getEditor().redo();
        assertEquals(700, brightness.getSeekBar().getProgress());
        // Reset clears the effect from the layer.
        bar.findViewById(R.id.adjust_reset).performClick();
        assertNull(layer.getEffect());
    }

    @Test
    public void aTapInMoveRecordsNothingAndLeavesWithoutAsking() {
        Toolbar bar = open(StateToolbar.transform);
        // A tap with no movement stages nothing, so Apply stays off, there is no undo step, and
        // switching tools goes straight to draw.
        tap(100, 50);
        idle();
        assertFalse(bar.findViewById(R.id.apply_transform).isEnabled());
        assertFalse(layout.getEditor().canUndo());
        layout.openToolState(StateToolbar.draw);
        idle();
        assertSame(StateToolbar.draw, layout.getState());
    }

    @Test
    public void transformConfirmAlwaysIsKept() {
        Toolbar bar = open(StateToolbar.transform);
        bar.findViewById(R.id.rot_cw).performClick();
        // Leaving with a pending rotation shows a confirm dialog and keeps the transform state
        // until the dialog is answered.
        layout.openToolState(StateToolbar.draw);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(StateToolbar.transform, layout.getState());
        ((CheckBox) dialog.findViewById(R.id.confirm_always)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertSame(StateToolbar.draw, layout.getState());
        assertEquals(new Rect(50, 0, 150, 100), pc.getWorkingLayer().getData().getWorldBounds());

        // The second time, no new dialog appears (the latest is the same object), and the state
        // changes at once.
        open(StateToolbar.transform).findViewById(R.id.rot_cw).performClick();
        layout.openToolState(StateToolbar.draw);
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertSame(StateToolbar.draw, layout.getState());
        // Two undos remove both applied rotations, bringing the bounds back to 200x100.
        pc.undo();
        assertTrue(pc.canUndo());
        pc.undo();
        assertEquals(new Rect(0, 0, 200, 100), pc.getWorkingLayer().getData().getWorldBounds());
    }
}
