/*
 * Checks MatrixUtils by transforming points through the matrices it builds and comparing the
 * results within 0.001. The matrices come from concat, from rect-to-rect mapping, from point pairs
 * and from an eight-value array.
 */
package com.fenlerel.msgsreg.common.geometry;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatrixUtilsTest {

    private static void assertMaps(Matrix m, float x, float y, float ex, float ey) {
        PointF p = MatrixUtils.transform(new PointF(x, y), m);
        assertEquals(ex, p.x, 1e-3);
        assertEquals(ey, p.y, 1e-3);
    }

    @Test
    public void concatAppliesTheFirstMatrixFirstAndPoly2polyMapsRectsAndPoints() {
        Matrix move = new Matrix();
        move.setTranslate(10, 0);
        Matrix scale = new Matrix();
        scale.setScale(2, 2);
        // concat(move, scale) applies the move first: (1,1) goes to (11,1), then scales to (22,2).
        // The reverse order scales to (2,2), then moves to (12,2).
        assertMaps(MatrixUtils.concat(move, scale), 1, 1, 22, 2);
        assertMaps(MatrixUtils.concat(scale, move), 1, 1, 12, 2);

        // Maps a 20 x 10 rect onto 100 x 100, so x scales by 5 and y by 10, and each corner lands
        // on the matching corner.
        Matrix rects = MatrixUtils.poly2poly(new RectF(10, 10, 30, 20), new RectF(0, 0, 100, 100));
        assertMaps(rects, 10, 10, 0, 0);
        assertMaps(rects, 30, 20, 100, 100);
        // flat source: no division by zero
        assertMaps(MatrixUtils.poly2poly(new RectF(0, 5, 10, 5), new RectF(0, 0, 20, 8)), 10, 5, 20, 0);

        // two points: a translation
        assertMaps(MatrixUtils.poly2poly(new PointF[]{new PointF(10, 10), new PointF(15, 12)}), 0, 0, 5, 2);
        // eight values: the first two points onto the last two (ToolShape's locked ratio)
        Matrix diagonal = MatrixUtils.poly2poly(new float[]{0, 0, 50, 100, 0, 0, 100, 0});
        // The first pair (0,0)-(50,100) maps onto (0,0)-(100,0), so the midpoint (25,50) lands at
        // (50,0).
        assertMaps(diagonal, 25, 50, 50, 0);
    }
}
