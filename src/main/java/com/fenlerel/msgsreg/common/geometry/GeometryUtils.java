package com.fenlerel.msgsreg.common.geometry;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.fenlerel.msgsreg.common.transform.Transformable;

import java.util.List;

/**
 * Geometry helpers: dp conversion, rectangles, fits and hit tests with a tolerance.
 */
public class GeometryUtils {

    /** Size of a touch handle on screen, in px; also the grab tolerance. */
    public static final float ICON_SIZE = dpToPx(24f);

    private GeometryUtils() {
    }

    public static int dpToPx(int dp) {
        return Math.round(dpToPx((float) dp));
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static RectF rect(PointF a, PointF b) {
        return new RectF(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
    }

    public static RectF expand(RectF r, float dx, float dy) {
        return new RectF(r.left - dx, r.top - dy, r.right + dx, r.bottom + dy);
    }

    /** Scales src uniformly into dst, centred. */
    public static Matrix findFit(RectF src, RectF dst) {
        Matrix m = new Matrix();
        if (!src.isEmpty())
            m.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        return m;
    }

    public static Matrix findFit(Rect src, Rect dst) {
        return findFit(new RectF(src), new RectF(dst));
    }

    /** The size scaled down (never up) to fit within maxW x maxH, keeping its aspect. */
    public static Size fitToMax(int w, int h, int maxW, int maxH) {
        if (w <= maxW && h <= maxH)
            return new Size(w, h);
        float scale = Math.min(maxW / (float) w, maxH / (float) h);
        return new Size(Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)));
    }

    public static Rect union(Rect a, Rect b) {
        Rect r = new Rect(a);
        r.union(b);
        return r;
    }

    public static Rect toOutRect(RectF r) {
        Rect res = new Rect();
        r.roundOut(res);
        return res;
    }

    public static RectF getBounds(Rect r) {
        return new RectF(r);
    }

    /** Top-left, top-right, bottom-right, bottom-left. */
    public static PointF[] getCorners(RectF r) {
        return new PointF[]{new PointF(r.left, r.top), new PointF(r.right, r.top),
                new PointF(r.right, r.bottom), new PointF(r.left, r.bottom)};
    }

    public static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** Distance from p to the segment a-b. */
    public static float distance(PointF p, PointF a, PointF b) {
        float dx = b.x - a.x, dy = b.y - a.y;
        float len = dx * dx + dy * dy;
        float t = len == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / len));
        return distance(p, new PointF(a.x + t * dx, a.y + t * dy));
    }

    /**
     * Index of the transformable whose outline on screen holds the point or passes within tol
     * (screen px) of it; the nearest wins, the first on a tie. -1 if none.
     */
    public static int findClosest(List<Transformable> list, PointF world, Matrix worldOnScreen, float tol) {
        PointF screen = MatrixUtils.transform(world, worldOnScreen);
        int best = -1;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < list.size(); i++) {
            Transformable t = list.get(i);
            float d;
            if (contains(t, world)) {
                d = 0;
            } else {
                Matrix m = MatrixUtils.concat(t.getPosition(), worldOnScreen);
                PointF[] corners = MatrixUtils.transform(getCorners(t.getAbsoluteBounds()), m);
                d = Float.MAX_VALUE;
                for (int j = 0; j < corners.length; j++)
                    d = Math.min(d, distance(screen, corners[j], corners[(j + 1) % corners.length]));
            }
            if (d <= tol && d < bestDist) {
                best = i;
                bestDist = d;
            }
        }
        return best;
    }

    /** Index of the nearest point within tol, -1 if none. */
    public static int findClosest(PointF[] points, PointF p, float tol) {
        return closest(points, p, tol, false);
    }

    /** Index i of the nearest side corners[i]-corners[i+1] within tol, -1 if none. */
    public static int findClosestSide(PointF[] corners, PointF p, float tol) {
        return closest(corners, p, tol, true);
    }

    private static int closest(PointF[] pts, PointF p, float tol, boolean sides) {
        int best = -1;
        float bestDist = tol;
        for (int i = 0; i < pts.length; i++) {
            float d = sides ? distance(p, pts[i], pts[(i + 1) % pts.length]) : distance(pts[i], p);
            if (d <= bestDist) {
                best = i;
                bestDist = d;
            }
        }
        return best;
    }

    public static boolean contains(Transformable t, PointF world) {
        PointF own = MatrixUtils.invert(world, t.getPosition());
        return t.getAbsoluteBounds().contains(own.x, own.y);
    }

    public static Size getDisplaySize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Size(dm.widthPixels, dm.heightPixels);
    }
}
