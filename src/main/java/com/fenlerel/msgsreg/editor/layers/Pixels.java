/*
 * Holds bitmap content placed in the world by its dataOnWorld matrix. The bitmap is transient and
 * is written as a length followed by PNG bytes, with 0 meaning no bitmap; reading decodes it back
 * as a mutable bitmap. normalize re-renders the content through rasterize onto the world pixel
 * grid, and needsNormalize reports when that is necessary.
 */
package com.fenlerel.msgsreg.editor.layers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgsreg.common.geometry.Size;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * bitmap data; serialized as PNG bytes
 */
public class Pixels extends Data {

    private static final long serialVersionUID = 1L;
    /** largest project or bitmap size */
    public static final Size MAXIMUM = new Size(4096, 4096);

    private transient Bitmap bitmap;

    public Pixels() {
    }

    public Pixels(Bitmap bitmap, Matrix dataOnWorld) {
        this.bitmap = bitmap;
        setDataOnWorld(dataOnWorld);
    }

    /** a bitmap filling bounds with one colour; no bitmap if bounds are empty */
    public Pixels(Rect bounds, int color) {
        // Empty bounds leave bitmap null, but the placement is still set, so the position stays at
        // bounds.left,top.
        if (!bounds.isEmpty()) {
            bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
        }
        Matrix m = new Matrix();
        m.setTranslate(bounds.left, bounds.top);
        setDataOnWorld(m);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public Pixels getAsDataPixels() {
        return this;
    }

    @Override
    protected RectF getDataBounds() {
        return bitmap == null ? new RectF() : new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // Filtering smooths the bitmap when the placement scales or rotates it.
        if (bitmap != null) canvas.drawBitmap(bitmap, getDataOnWorld(), new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    @Override
    public Pixels normalize(Rect bounds) {
        return rasterize(bounds);
    }

    /** true unless the pixels sit on the world grid unscaled */
    @Override
    public boolean needsNormalize(Rect bounds) {
        if (bitmap == null) return false;
        float[] v = new float[9];
        getDataOnWorld().getValues(v);
        // False only for unit scale, no skew or perspective and a whole-number translation:
        // translate(10, 3) needs nothing, while translate(10.5, 3) or a scale of 2 does.
        return v[Matrix.MSCALE_X] != 1 || v[Matrix.MSCALE_Y] != 1 || v[Matrix.MSKEW_X] != 0 || v[Matrix.MSKEW_Y] != 0
                || v[Matrix.MPERSP_0] != 0 || v[Matrix.MPERSP_1] != 0 || v[Matrix.MPERSP_2] != 1
                || v[Matrix.MTRANS_X] != Math.round(v[Matrix.MTRANS_X]) || v[Matrix.MTRANS_Y] != Math.round(v[Matrix.MTRANS_Y]);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        if (bitmap == null) {
            // A zero length tells readObject there is no bitmap to decode.
            out.writeInt(0);
        } else {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            out.writeInt(png.size());
            png.writeTo(out);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int length = in.readInt();
        if (length > 0) {
            byte[] png = new byte[length];
            in.readFully(png);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Mutable because a Canvas can only draw into a mutable bitmap; a failed decode throws
            // instead of leaving the bitmap null.
            options.inMutable = true;
            bitmap = BitmapFactory.decodeByteArray(png, 0, length, options);
            if (bitmap == null) throw new IOException("bad image data");
        }
    }
}
