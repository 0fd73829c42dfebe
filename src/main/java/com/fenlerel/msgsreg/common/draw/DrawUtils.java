/*
 * Builds Paint objects for drawing over an image: a 1dp white stroke that inverts the pixels
 * beneath it, a dashed copy of that stroke, a paint carrying a Porter-Duff mode, and a paint that
 * tiles a grey-and-white checkerboard. The dashed paint is built once into a shared static field
 * from getInvertPaint. getDashedInvertPaint hands out copies of it, so a caller can change its own
 * copy without touching the shared one.
 */
package com.fenlerel.msgsreg.common.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlendMode;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;

import com.fenlerel.msgsreg.common.geometry.GeometryUtils;

/**
 * Shared paints: inverting outlines for feedback, Porter-Duff paints and the transparency grid.
 */
public class DrawUtils {

    /**
     * Built when the class loads, so dpToPx reads the display density at that moment. Because the
     * field is public and not final, assigning to it changes what every later getDashedInvertPaint
     * copy starts from.
     */
    public static Paint dashedInvertPaint = buildDashedInvertPaint();

    private DrawUtils() {
    }

    /** A 1dp stroke that inverts what is under it (white XOR before API 29). */
    public static Paint getInvertPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(GeometryUtils.dpToPx(1f));
        paint.setColor(Color.WHITE);
        // BlendMode is only available from API 29, so older devices take the Xfermode branch
        // instead.
        if (Build.VERSION.SDK_INT >= 29)
            paint.setBlendMode(BlendMode.DIFFERENCE);
        else
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        return paint;
    }

    public static Paint getDashedInvertPaint() {
        return new Paint(dashedInvertPaint);
    }

    private static Paint buildDashedInvertPaint() {
        Paint paint = getInvertPaint();
        // Dash and gap are both 4dp with phase 0; at density 2 that is 8px on and 8px off.
        float dash = GeometryUtils.dpToPx(4f);
        paint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0));
        return paint;
    }

    public static Paint mode(PorterDuff.Mode mode) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(mode));
        return paint;
    }

    /** Light grey and white squares of the given size, repeated. */
    public static Paint getBackgroundGridPaint(float size) {
        // A 2x2 bitmap with grey on its diagonal is the smallest checkerboard tile. Scaling the
        // shader by size turns each of its pixels into a size-by-size square, so size 10 gives a
        // pattern that repeats every 20 units.
        Bitmap grid = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        grid.eraseColor(Color.WHITE);
        grid.setPixel(0, 0, Color.LTGRAY);
        grid.setPixel(1, 1, Color.LTGRAY);
        BitmapShader shader = new BitmapShader(grid, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Matrix m = new Matrix();
        m.setScale(size, size);
        shader.setLocalMatrix(m);
        Paint paint = new Paint();
        paint.setShader(shader);
        return paint;
    }
}
