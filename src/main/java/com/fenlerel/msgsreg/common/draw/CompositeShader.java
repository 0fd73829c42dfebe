package com.fenlerel.msgsreg.common.draw;

import android.graphics.ComposeShader;
import android.graphics.PorterDuff;
import android.graphics.Shader;

/**
 * Combines a data shader with a mask shader.
 */
public class CompositeShader {

    private CompositeShader() {
    }

    /** The mask (source) is applied to the data (destination) with mode, e.g. DST_IN or DST_OUT. */
    public static Shader create(Shader data, Shader mask, PorterDuff.Mode mode) {
        return new ComposeShader(data, mask, mode);
    }
}
