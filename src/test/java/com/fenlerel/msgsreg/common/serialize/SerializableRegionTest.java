/*
 * Checks SerializableRegion: path operations combine in the order added, and a copy keeps none of
 * the original's later changes. A copy made with a matrix is transformed while its source stays as
 * it was. A region written and read back through Java object streams gives an equal Region,
 * clipped to the same 200 x 200 rect.
 */
package com.fenlerel.msgsreg.common.serialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SerializableRegionTest {
    /**
     * Clip passed to every getRegion call; all test shapes lie inside it.
     */
    private static final Rect CLIP = new Rect(0, 0, 200, 200);

    private static SerializablePath rect(float l, float t, float r, float b) {
        return new SerializablePath(new RectF(l, t, r, b));
    }

    @Test
    public void opsCombineInOrderAndCopiesAreIndependent() {
        SerializableRegion region = new SerializableRegion(rect(0, 0, 40, 40));
        region.add(Region.Op.UNION, rect(60, 0, 100, 40));
        region.add(Region.Op.DIFFERENCE, rect(0, 0, 20, 40));
        // Copy taken before the XOR, so it must still contain 35,10, which the XOR later removes
        // from the original.
        SerializableRegion before = new SerializableRegion(region);
        // Before this step the region covers x 20 to 40 and 60 to 100. The XOR with 30 to 70
        // leaves 20 to 30, 40 to 60 and 70 to 100, which the contains checks below sample.
        region.add(Region.Op.XOR, rect(30, 0, 70, 40));

        Region r = region.getRegion(CLIP);
        assertFalse(r.contains(10, 10));  // cut by the difference
        assertTrue(r.contains(25, 10));   // left piece outside the xor
        assertFalse(r.contains(35, 10));  // xor removes the overlap
        assertTrue(r.contains(50, 10));   // xor adds the gap
        assertFalse(r.contains(65, 10));
        assertTrue(r.contains(80, 10));
        // getBounds covers only what remains, x 20 to 100. getOuterBounds spans the paths that
        // were added, x 0 to 100.
        assertEquals(new Rect(20, 0, 100, 40), region.getBounds());
        assertEquals(new RectF(0, 0, 100, 40), region.getOuterBounds());
        assertTrue(before.getRegion(CLIP).contains(35, 10));

        Matrix move = new Matrix();
        move.setTranslate(50, 100);
        // Translating by 50,100 shifts the bounds 20,0,100,40 to 70,100,150,140; the next line
        // checks that the source region did not move.
        assertEquals(new Rect(70, 100, 150, 140), new SerializableRegion(region, move).getBounds());
        assertEquals(new Rect(20, 0, 100, 40), region.getBounds());
    }

    @Test
    public void writtenAndReadBackGivesTheSameRegion() throws Exception {
        SerializablePath oval = new SerializablePath();
        oval.addOval(new RectF(10, 10, 110, 60));
        SerializableRegion region = new SerializableRegion(oval);
        region.add(Region.Op.INTERSECT, rect(0, 0, 60, 200));
        Matrix rotate = new Matrix();
        // The 30 degree turn about 50,50 is applied through the copying constructor, so the round
        // trip also has to carry a transform.
        rotate.setRotate(30, 50, 50);
        region = new SerializableRegion(region, rotate);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(region);
        }
        SerializableRegion read;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            read = (SerializableRegion) in.readObject();
        }
        // Checked first, so the equality below cannot pass with two empty regions.
        assertFalse(read.getRegion(CLIP).isEmpty());
        // Region equality compares the covered area, so the read copy must rebuild the same
        // rotated oval-by-rect intersection.
        assertEquals(region.getRegion(CLIP), read.getRegion(CLIP));
    }
}
