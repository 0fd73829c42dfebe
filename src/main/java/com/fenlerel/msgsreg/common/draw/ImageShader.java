/*
 * Wraps a bitmap as a shader whose local matrix places bitmap pixels in world coordinates. It uses
 * DECAL tiling, so nothing is drawn past the bitmap's edges, or REPEAT tiling for a solid-colour
 * bitmap built from a size and a colour. The bitmap and a private copy of the placement matrix are
 * kept, so subshader can map a world rectangle back into bitmap pixels and cut out a smaller
 * shader that draws the same pixels in the same place.
 */
package com.fenlerel.msgsreg.common.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgsreg.common.geometry.GeometryUtils;
import com.fenlerel.msgsreg.common.geometry.MatrixUtils;

/**
 * A bitmap placed by a matrix (bitmap to world), transparent outside the bitmap; a solid colour
 * made with (w, h, color) repeats everywhere.
 */
public class ImageShader extends BitmapShader {
    private final Bitmap bitmap;
    private final Matrix position;

    public ImageShader(int w, int h, int color) {
        this(solid(w, h, color), new Matrix(), TileMode.REPEAT);
    }

    public ImageShader(Bitmap bitmap) {
        this(bitmap, new Matrix());
    }

    public ImageShader(Bitmap bitmap, Matrix position) {
        this(bitmap, position, TileMode.DECAL);
    }

    private ImageShader(Bitmap bitmap, Matrix position, TileMode mode) {
        super(bitmap, mode, mode);
        this.bitmap = bitmap;
        // The matrix is copied so that later changes to the caller's matrix do not alter position,
        // which subshader and getPosition rely on.
        this.position = new Matrix(position);
        setLocalMatrix(position);
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** A copy of the part of the bitmap under the world rectangle, placed where it was. */
    public ImageShader subshader(Rect world) {
        RectF own = new RectF(world);
        // Maps the world rectangle into bitmap pixels through the inverse placement, then rounds
        // outward so partly covered pixels are kept.
        MatrixUtils.invert(position).mapRect(own);
        Rect part = GeometryUtils.toOutRect(own);
        // When the rectangle misses the bitmap entirely, a 1x1 piece at the origin is used, so
        // createBitmap never receives a zero size.
        if (!part.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()))
            part.set(0, 0, 1, 1);
        Bitmap sub = Bitmap.createBitmap(part.width(), part.height(), Bitmap.Config.ARGB_8888);
        new Canvas(sub).drawBitmap(bitmap, -part.left, -part.top, null);
        Matrix m = new Matrix();
        // Translating by the piece's offset before the original placement puts piece pixel (0,0)
        // where bitmap pixel (left, top) was. For a part with left 10 and top 5, the piece's
        // origin lands on the world point of bitmap pixel (10,5).
        m.setTranslate(part.left, part.top);
        return new ImageShader(sub, MatrixUtils.concat(m, position));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getPosition() {
        return new Matrix(position);
    }
}
