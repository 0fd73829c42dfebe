/*
 * Wraps android Matrix operations so that each one returns a new object and leaves its arguments
 * unchanged: mapping points and rectangles, inverting, chaining, and building matrices that carry
 * one rectangle or point set onto another. concat(a, b) applies a first and b second, as
 * postConcat does, so concat(position, worldOnScreen) takes own coordinates to world coordinates
 * and then to screen.
 */
package com.fenlerel.msgsreg.common.geometry;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Matrix helpers. concat(a, b) means a then b; poly2poly maps a point list or rect onto another.
 */
public class MatrixUtils {

    private MatrixUtils() {
    }

    public static PointF transform(PointF p, Matrix m) {
        float[] pts = {p.x, p.y};
        m.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    public static PointF[] transform(PointF[] ps, Matrix m) {
        PointF[] res = new PointF[ps.length];
        for (int i = 0; i < ps.length; i++)
            res[i] = transform(ps[i], m);
        return res;
    }

    public static Path transform(RectF r, Matrix m) {
        Path path = new Path();
        path.addRect(r, Path.Direction.CW);
        path.transform(m);
        return path;
    }

    public static PointF invert(PointF p, Matrix m) {
        return transform(p, invert(m));
    }

    public static Matrix invert(Matrix m) {
        Matrix inv = new Matrix();
        // If m cannot be inverted, Matrix.invert leaves inv untouched, so the caller gets the
        // identity rather than an error.
        m.invert(inv);
        return inv;
    }

    public static Matrix concat(Matrix a, Matrix b) {
        Matrix res = new Matrix(a);
        res.postConcat(b);
        return res;
    }

    /** a then the canvas' current matrix. */
    @SuppressWarnings("deprecation")
    public static Matrix concat(Matrix a, Canvas canvas) {
        return concat(a, canvas.getMatrix());
    }

    public static Matrix poly2poly(RectF src, RectF dst) {
        Matrix m = new Matrix();
        // A zero-width or zero-height source keeps a scale of 1 on that axis instead of dividing
        // by zero.
        float sx = src.width() == 0 ? 1 : dst.width() / src.width();
        float sy = src.height() == 0 ? 1 : dst.height() / src.height();
        // Moves the source's top-left corner to the origin, scales, then moves to the
        // destination's top-left. For src (10,10,20,30) and dst (0,0,40,40), the point (20,30)
        // becomes (10,20) after the first step, (40,40) after scaling by 4 and 2, and stays
        // (40,40) after the last step.
        m.setTranslate(-src.left, -src.top);
        m.postScale(sx, sy);
        m.postTranslate(dst.left, dst.top);
        return m;
    }

    public static Matrix poly2poly(Rect src, Rect dst) {
        return poly2poly(new RectF(src), new RectF(dst));
    }

    /** The first half of the values are the source points (x, y), the second half the targets. */
    public static Matrix poly2poly(float[] values) {
        Matrix m = new Matrix();
        int half = values.length / 2;
        // Source points start at index 0 and targets start at half. half/2 is the point count per
        // side, so 16 values give 4 source and 4 target points.
        m.setPolyToPoly(values, 0, values, half, half / 2);
        return m;
    }

    /** The first half of the points are the sources, the second half the targets. */
    public static Matrix poly2poly(PointF[] points) {
        int half = points.length / 2;
        PointF[] src = new PointF[half];
        PointF[] dst = new PointF[half];
        System.arraycopy(points, 0, src, 0, half);
        System.arraycopy(points, half, dst, 0, half);
        return poly2poly(src, dst);
    }

    public static Matrix poly2poly(PointF[] src, PointF[] dst) {
        // setPolyToPoly accepts at most four points, so points beyond four, or beyond the end of
        // the shorter array, are ignored.
        int n = Math.min(4, Math.min(src.length, dst.length));
        float[] s = new float[n * 2];
        float[] d = new float[n * 2];
        for (int i = 0; i < n; i++) {
            s[i * 2] = src[i].x;
            s[i * 2 + 1] = src[i].y;
            d[i * 2] = dst[i].x;
            d[i * 2 + 1] = dst[i].y;
        }
        Matrix m = new Matrix();
        m.setPolyToPoly(s, 0, d, 0, n);
        return m;
    }

    public static Matrix rotation(float deg, float px, float py) {
        Matrix m = new Matrix();
        m.setRotate(deg, px, py);
        return m;
    }
}
