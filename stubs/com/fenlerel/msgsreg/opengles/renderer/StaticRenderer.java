/* Stand-in for the GL renderer (opengles.renderer), which cannot run here: no GL context. */
package com.fenlerel.msgsreg.opengles.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.nio.Buffer;

/**
 * Renders off screen into a buffer of w x h ARGB_8888 pixels. The stand-in runs no program: each
 * item's input texture is copied through to its place.
 */
public class StaticRenderer {
    private final int width;
    private final int height;
    private Renderer renderer;

    public StaticRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void process(Buffer buffer) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        for (RendererLayer item : renderer.getItems()) {
            RendererTex tex = item.getPrimaryTex();
            if (tex == null)
                continue;
            Bitmap input = tex.getTexResource().getBitmap();
            float[] src = {0, 0, input.getWidth(), 0, input.getWidth(), input.getHeight(), 0, input.getHeight()};
            Matrix place = new Matrix();
            place.setPolyToPoly(src, 0, tex.getPosition(), 0, 4);
            canvas.save();
            if (item.getBounds() != null)
                canvas.clipRect(item.getBounds());
            Paint copy = new Paint(Paint.FILTER_BITMAP_FLAG);
            copy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            canvas.drawBitmap(input, place, copy);
            canvas.restore();
        }
        out.copyPixelsToBuffer(buffer);
    }
}
