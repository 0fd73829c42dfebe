package com.fenlerel.msgsreg.editor.layers;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;

/**
 * alpha mask of a layer; without a bitmap it is fully transparent (hiding hides all, revealing shows all)
 */
public class Mask extends Pixels {

    private static final long serialVersionUID = 1L;

    public enum Type {
        /** shows the layer only where painted */
        hiding(PorterDuff.Mode.DST_IN),
        /** hides the layer where painted */
        revealing(PorterDuff.Mode.DST_OUT);

        private final PorterDuff.Mode mode;

        Type(PorterDuff.Mode mode) {
            this.mode = mode;
        }

        public PorterDuff.Mode getMode() {
            return mode;
        }
    }

    private final Type type;

    public Mask(Type type) {
        this.type = type;
    }

    public Mask(Type type, Bitmap bitmap) {
        super(bitmap, new Matrix());
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public Mask normalize(Rect bounds) {
        Pixels pixels = super.normalize(bounds);
        Mask mask = new Mask(type, pixels.getBitmap());
        mask.setDataOnWorld(pixels.getDataOnWorld());
        return mask;
    }
}
