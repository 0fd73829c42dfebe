package com.fenlerel.msgsreg.editor.layers;

import android.graphics.PorterDuff;

/**
 * how a layer is blended onto the layers below it
 */
public enum Blend {
    normal(PorterDuff.Mode.SRC_OVER), multiply(PorterDuff.Mode.MULTIPLY), screen(PorterDuff.Mode.SCREEN),
    overlay(PorterDuff.Mode.OVERLAY), darken(PorterDuff.Mode.DARKEN), lighten(PorterDuff.Mode.LIGHTEN),
    add(PorterDuff.Mode.ADD);

    private final PorterDuff.Mode mode;

    Blend(PorterDuff.Mode mode) {
        this.mode = mode;
    }

    public PorterDuff.Mode getMode() {
        return mode;
    }
}
