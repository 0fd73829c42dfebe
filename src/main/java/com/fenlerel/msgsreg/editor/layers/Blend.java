package com.fenlerel.msgsreg.editor.layers;

import android.graphics.PorterDuff;

/**
 * how a layer is blended onto the layers below it
 */
public enum Blend {
    normal(PorterDuff.Mode.SRC_OVER), multiply(PorterDuff.Mode.MULTIPLY);

    private final PorterDuff.Mode mode;

    Blend(PorterDuff.Mode mode) {
        this.mode = mode;
    }

    public PorterDuff.Mode getMode() {
        return mode;
    }
}
