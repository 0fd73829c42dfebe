/*
 * Builds Paint objects, Porter-Duff modes and integer Rect bounds for drawing strokes and layers.
 * Most helpers return a new Paint on each call. blur and smooth instead change the Paint passed in
 * and return it. The static paints here are single shared instances, so a change to one is visible
 * to every user.
 */
package com.fenlerel.msgsreg.bitmap;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgsreg.serialize.SerializablePaint;

public class CustomBitmapUtil {
    /**
     * A yellow 50px round stroke, blurred with radius 50 × 50 / 200 = 12.5.
     */
    public static Paint strokeData = blur(stroke(Color.YELLOW, 50), 50);

    public static SerializablePaint strokeMask = SerializablePaint.stroke(Color.TRANSPARENT, 50f, 50,
            PorterDuff.Mode.SRC);

    public static SerializablePaint strokeErase = SerializablePaint.stroke(Color.BLACK, 50f, 50,
            PorterDuff.Mode.SRC);

    /**
     * SRC_IN keeps the drawn layer only where the destination already has alpha. DST_IN keeps the
     * destination only where the drawn mask has alpha.
     */
    public static final PorterDuff.Mode burnLayerOnMaskMode = PorterDuff.Mode.SRC_IN;

    public static final PorterDuff.Mode burnMaskOnLayerMode = PorterDuff.Mode.DST_IN;

    public static final Paint burnMaskOnLayer = mode(burnMaskOnLayerMode);

    public static RectF rect(PointF p1, PointF p2) {
        return new RectF(p1.x, p1.y, p2.x, p2.y);
    }

    public static Paint alpha(int alpha) {
        Paint paint = smooth();
        paint.setAlpha(alpha);
        return paint;
    }

    /**
     * With a null mode the same Paint comes back unchanged. Otherwise a copy gets the mode, and
     * the argument is left as it was.
     */
    public static Paint mode(Paint paint, PorterDuff.Mode mode) {
        if (mode != null) {
            paint = new Paint(paint);
            paint.setXfermode(new PorterDuffXfermode(mode));
        }
        return paint;
    }

    public static Paint mode(PorterDuff.Mode mode) {
        Paint paint = new Paint();
        if (mode != null) {
            paint.setXfermode(new PorterDuffXfermode(mode));
        }
        return paint;
    }

    public static Paint fill(int color, PorterDuff.Mode mode) {
        Paint paint = fill(color);
        paint.setXfermode(new PorterDuffXfermode(mode));
        return paint;
    }

    public static Paint fill(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    public static Paint stroke(int color, float width, PorterDuff.Mode mode) {
        Paint paint = stroke(color, width);
        paint.setXfermode(new PorterDuffXfermode(mode));
        return paint;
    }

    public static Paint stroke(int color, float width) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
        return paint;
    }

    /**
     * The blur radius is a percentage of half the stroke width: width 20 at 100 percent gives
     * radius 10.
     */
    public static Paint blur(Paint paint, float percent) {
        paint.setMaskFilter(new BlurMaskFilter(paint.getStrokeWidth() * percent / 200, BlurMaskFilter.Blur.NORMAL));
        return paint;
    }

    public static Path path(RectF rect) {
        Path path = new Path();
        path.addRect(rect, Path.Direction.CW);
        return path;
    }

    public static Rect add(Rect rect, PointF p, float stroke) {
        return union(rect, fromPoint(p, stroke));
    }

    /**
     * Rounds outward, then pads every side by stroke. Point (10.3, 4.7) with stroke 2 gives left
     * 8, top 2, right 13, bottom 7.
     */
    public static Rect fromPoint(PointF p, float stroke) {
        return new Rect((int) (Math.floor(p.x) - stroke), (int) (Math.floor(p.y) - stroke),
                (int) (Math.ceil(p.x) + stroke), (int) (Math.ceil(p.y) + stroke));
    }

    /**
     * Returns a new Rect, so neither argument is modified.
     */
    public static Rect union(Rect r1, Rect r2) {
        Rect union = new Rect(r1);
        union.union(r2);
        return union;
    }

    /**
     * The float bounds are padded by stroke, then floored on the left and top and ceiled on the
     * right and bottom, so the integer Rect covers the padded area.
     */
    public static Rect getBounds(Path path, float stroke) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return new Rect((int) Math.floor(bounds.left - stroke), (int) Math.floor(bounds.top - stroke),
                (int) Math.ceil(bounds.right + stroke), (int) Math.ceil(bounds.bottom + stroke));
    }

    public static Paint smooth() {
        return smooth(new Paint());
    }

    /**
     * Turns on bitmap filtering, anti-aliasing and dithering for smoother scaled drawing.
     */
    public static Paint smooth(Paint p) {
        p.setFilterBitmap(true);
        p.setAntiAlias(true);
        p.setDither(true);
        return p;
    }
}
