/*
 * Builds layers on an 80×10 project's root group, renders the layer stack into a bitmap and checks
 * pixel colours at chosen points. Each added layer fills its own 10-pixel-wide column, so one
 * pixel shows one feature: opacity, visibility, blend, effect or mask. setUp gives every test a
 * fresh ProjectContext, and the helpers add, topHalf, render and assertColor share its root. The
 * later tests cover merging, painting data and masks through a TargetDraw, moving through a
 * TargetMove, and a cut and paste limited by the region clipper.
 */
package com.fenlerel.msgsreg.editor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.fenlerel.msgsreg.common.geometry.Size;
import com.fenlerel.msgsreg.common.serialize.SerializablePath;
import com.fenlerel.msgsreg.common.serialize.SerializableRegion;
import com.fenlerel.msgsreg.editor.layers.Blend;
import com.fenlerel.msgsreg.editor.layers.Effect;
import com.fenlerel.msgsreg.editor.layers.Group;
import com.fenlerel.msgsreg.editor.layers.Layer;
import com.fenlerel.msgsreg.editor.layers.Mask;
import com.fenlerel.msgsreg.editor.layers.Pixels;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelLayersTest {
    private static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, WHITE = Color.WHITE;

    private ProjectContext pc;
    private Group root;

    @Before
    public void setUp() {
        // Every test starts from a fresh 80×10 project, and render's bitmap has the same size, so
        // a pixel position in the asserts is a world position and each layer can claim a 10-pixel
        // column without overlap.
        pc = ProjectContext.createNew(RuntimeEnvironment.getApplication(), new Size(80, 10));
        root = pc.getProject().getRoot();
    }

    /**
     * Builds a layer whose pixels fill columns left to right-1 over all 10 rows in one colour and
     * appends it to the root. A later layer draws over an earlier one, as the red-then-blue column
     * at 30..40 shows.
     */
    private Layer add(int left, int right, int color) {
        Layer layer = new Layer("l", new Pixels(new Rect(left, 0, right, 10), color));
        root.add(layer);
        return layer;
    }

    /**
     * The mask bitmap is opaque black but only 10×5, so placed at x = left it covers just rows
     * 0..4 of a column. A hiding mask then keeps the top half of the column and a revealing one
     * keeps the bottom half.
     */
    private static Mask topHalf(Mask.Type type, int left) {
        Bitmap b = Bitmap.createBitmap(10, 5, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        Mask mask = new Mask(type, b);
        mask.setDataOnWorld(translate(left, 0));
        return mask;
    }

    private static Matrix translate(float dx, float dy) {
        Matrix m = new Matrix();
        m.setTranslate(dx, dy);
        return m;
    }

    /**
     * Draws the whole layer stack into a new 80×10 bitmap; spots where no visible layer paints
     * read white.
     */
    private Bitmap render() {
        Bitmap out = Bitmap.createBitmap(80, 10, Bitmap.Config.ARGB_8888);
        pc.getLayers().draw(new Canvas(out));
        return out;
    }

    /**
     * Checks blue, green, red and alpha in turn, each within 2 of the expected 8-bit value, so
     * rounding in blends still passes: half-opaque red over white may give 0x7f or 0x80 in green
     * and blue. The actual colour in hex is the failure message.
     */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8)
            assertEquals(Integer.toHexString(actual), (expected >>> shift) & 0xff, (actual >>> shift) & 0xff, 2);
    }

    @Test
    public void drawsVisibleLayersInOrderWithOpacityBlendEffectAndMasks() {
        // At opacity 50, red over the white ground gives about 0xffff8080.
        add(0, 10, RED).setOpacity(50);
        add(10, 20, GREEN).setVisible(false);
        add(20, 30, RED);
        // Multiply of pure green over pure red gives 0 in every colour channel, which is the black
        // asserted at x 25.
        add(20, 30, GREEN).setBlend(Blend.multiply);
        add(30, 40, RED);
        add(30, 40, BLUE);
        Effect noRed = new Effect(new ColorMatrix());
        // The identity matrix with its red scale set to 0 turns pure red into opaque black.
        noRed.setScale(0, 1, 1, 1);
        add(40, 50, RED).setEffect(noRed);
        add(50, 60, RED).setMask(topHalf(Mask.Type.hiding, 50));
        add(60, 70, RED).setMask(topHalf(Mask.Type.revealing, 60));
        // A revealing mask with no bitmap has nothing painted, so the whole column stays red.
        add(70, 80, RED).setMask(new Mask(Mask.Type.revealing));

        Bitmap out = render();
        assertColor(0xffff8080, out.getPixel(5, 5));
        // The hidden green layer leaves the white ground showing.
        assertColor(WHITE, out.getPixel(15, 5));
        assertColor(Color.BLACK, out.getPixel(25, 5));
        assertColor(BLUE, out.getPixel(35, 5));
        assertColor(Color.BLACK, out.getPixel(45, 5));
        // hiding shows only what is painted, revealing hides it; an empty revealing mask shows all
        assertColor(RED, out.getPixel(55, 2));
        assertColor(WHITE, out.getPixel(55, 8));
        assertColor(WHITE, out.getPixel(65, 2));
        assertColor(RED, out.getPixel(65, 8));
        assertColor(RED, out.getPixel(75, 5));

        // a change of paint or mask shows on the next draw
        root.getLayers().get(8).setMaskEnabled(false);
        // Index 0 of the root is the layer the project starts with, so index 8 above is the
        // hiding-masked column at 50..60 and index 1 is the half-opaque red one. Their new state
        // must show on the next render with no rebuild call.
        root.getLayers().get(1).setOpacity(100);
        out = render();
        assertColor(RED, out.getPixel(5, 5));
        assertColor(RED, out.getPixel(55, 8));
    }

    @Test
    public void mergesDownAndVisible() {
        add(0, 10, RED);
        Layer hidden = add(10, 20, GREEN);
        hidden.setVisible(false);
        add(20, 30, BLUE).setOpacity(50);
        // Reference picture: every merge below must leave what renders unchanged.
        Bitmap before = render();

        // Merging index 1, the red layer, into the starting layer below it leaves 4 - 1 = 3
        // layers, with the result at index 0.
        Layer merged = pc.getLayers().mergeDown(root.getLayers().get(1));
        assertEquals(3, root.size());
        assertEquals(0, merged.getInParentIndex());
        assertTrue(render().sameAs(before));

        // Merges the visible layers (the last merge result and the half-opaque blue) and keeps the
        // hidden green layer below the merged one.
        merged = pc.getLayers().mergeVisibleKeepRest(root);
        assertEquals(2, root.size());
        assertEquals(hidden, root.getLayers().get(0));
        assertEquals(merged, root.getLayers().get(1));
        assertTrue(render().sameAs(before));

        hidden.setVisible(true);
        root.add(hidden);
        root.add(new Layer("h", new Pixels(new Rect(30, 0, 40, 10), GREEN)));
        // The green layer was made visible and added again, and the new green layer at 30..40 is
        // hidden here. The delete-rest merge must keep green at x 15 and drop the hidden layer,
        // leaving white at x 35.
        root.getLayers().get(2).setVisible(false);
        pc.getLayers().mergeVisibleDelRest(root);
        assertEquals(1, root.size());
        Bitmap after = render();
        assertColor(GREEN, after.getPixel(15, 5));
        assertColor(WHITE, after.getPixel(35, 5));
    }

    @Test
    public void editDataAndMaskApplyWhatWasPainted() {
        Layer layer = add(0, 10, RED);
        // Editing data hands out a drawing target: getCanvas takes the dirty rectangle and a
        // clipping region, and apply writes what was drawn back into the layer.
        Layers.TargetDraw target = pc.getLayers().editData(layer);
        Paint blue = new Paint();
        blue.setColor(BLUE);
        Rect dirty = new Rect(5, 0, 20, 10);
        target.getCanvas(dirty, new Region(0, 0, 80, 10), false).drawRect(dirty, blue);
        target.apply(dirty, true);
        // Blue painted over 5..19 extends past the red 0..9, so the data bounds grow to 0..20
        // while the untouched part keeps its red.
        assertEquals(new Rect(0, 0, 20, 10), layer.getData().getWorldBounds());
        Bitmap out = render();
        assertColor(RED, out.getPixel(2, 5));
        assertColor(BLUE, out.getPixel(15, 5));

        // A fresh revealing mask with no bitmap shows the whole layer; editMask then paints into
        // the mask instead of the data.
        layer.setMask(new Mask(Mask.Type.revealing));
        target = pc.getLayers().editMask(layer);
        Rect hide = new Rect(0, 0, 4, 10);
        // the clipping region is optional
        target.getCanvas(hide, null, false).drawRect(hide, blue);
        target.apply(hide, true);
        // The mask's bounds become exactly the painted strip. Because painting a revealing mask
        // hides, x 2 turns white while x 15 stays blue.
        assertEquals(hide, layer.getMask().getWorldBounds());
        out = render();
        assertColor(WHITE, out.getPixel(2, 5));
        assertColor(BLUE, out.getPixel(15, 5));
    }

    @Test
    public void transformAppliesRevertsAndTellsWhenToNormalize() {
        Layer layer = add(0, 10, RED);
        layer.setMask(topHalf(Mask.Type.hiding, 0));
        Bitmap before = render();

        // while moving, the masked layer looks as it is drawn
        Layers.TargetMove move = pc.getLayers().transform(layer, Layers.TransformType.both);
        assertTrue(render().sameAs(before));
        // A pure translation needs no normalizing.
        move.setPosition(translate(20, 0));
        assertFalse(move.needsNormalize());
        move.apply();
        assertEquals(new Rect(20, 0, 30, 10), layer.getData().getWorldBounds());
        // With TransformType.both the mask moves with the data: it spans 20..30 across and still
        // covers rows 0..4.
        assertEquals(new Rect(20, 0, 30, 5), layer.getMask().getWorldBounds());
        Bitmap out = render();
        assertColor(RED, out.getPixel(25, 2));
        assertColor(WHITE, out.getPixel(25, 8));
        // The old place at 0..10 is left white.
        assertColor(WHITE, out.getPixel(5, 2));

        move = pc.getLayers().transform(layer, Layers.TransformType.data);
        Matrix turn = move.getPosition();
        // Rotating 30° about the layer's centre (25, 5) is what makes normalizing needed. revert
        // then restores the bounds from before the transform.
        turn.postRotate(30, 25, 5);
        move.setPosition(turn);
        assertTrue(move.needsNormalize());
        move.revert();
        assertEquals(new Rect(20, 0, 30, 10), layer.getData().getWorldBounds());

        // moved partly out of the project: apply keeps only what lies inside
        move = pc.getLayers().transform(layer, Layers.TransformType.data);
        // The position maps the 10-wide data to x 75..85; apply cuts it to the 80-wide project, so
        // 75..80 remain.
        move.setPosition(translate(75, 0));
        move.apply();
        assertEquals(new Rect(75, 0, 80, 10), layer.getData().getWorldBounds());

        // a hiding mask without a bitmap hides the layer, while it moves too
        layer.setMask(new Mask(Mask.Type.hiding));
        assertColor(WHITE, render().getPixel(77, 5));
        move = pc.getLayers().transform(layer, Layers.TransformType.data);
        move.setPosition(translate(70, 0));
        // While it moves to 70..80 the layer is still drawn through its empty hiding mask, so x 72
        // stays white.
        assertColor(WHITE, render().getPixel(72, 5));
    }

    @Test
    public void clipperCutAndPasteMovesOnlyTheSelectedPiece() {
        Layer layer = add(0, 20, RED);
        pc.setClipper(new SerializableRegion(new SerializablePath(new RectF(0, 0, 10, 10))));
        // With a clipper set, only the 0..10 piece of the 0..20 red layer is moved, by 30 to
        // 30..40, and apply clears the clipper.
        Layers.TargetMove move = pc.getLayers().transform(layer, pc.getRegionClipper());
        move.setPosition(translate(30, 0));
        move.apply();
        assertNull(pc.getClipper());
        Bitmap out = render();
        // The cut leaves white at x 5, the rest of the layer stays red at x 15, the gap at x 25 is
        // white and the pasted piece is red at x 35.
        assertColor(WHITE, out.getPixel(5, 5));
        assertColor(RED, out.getPixel(15, 5));
        assertColor(WHITE, out.getPixel(25, 5));
        assertColor(RED, out.getPixel(35, 5));
    }
}
