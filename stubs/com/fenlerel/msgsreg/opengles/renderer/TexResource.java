/* Stand-in for the GL renderer (opengles.renderer), which cannot run here: no GL context. */
package com.fenlerel.msgsreg.opengles.renderer;

import android.graphics.Bitmap;

/** An input image; here the bitmap itself is read at each process. */
public class TexResource {
    private final Bitmap bitmap;

    private TexResource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static TexResource fromBitmap(Bitmap bitmap, boolean recycle) {
        return new TexResource(bitmap);
    }

    public void setDirty(boolean dirty) {
    }

    Bitmap getBitmap() {
        return bitmap;
    }
}
