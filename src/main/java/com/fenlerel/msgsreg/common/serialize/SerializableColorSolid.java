/*
 * Holds one ARGB int, applies it to a paint as a plain colour, and converts its alpha byte to and
 * from a 0–100 percentage.
 */
package com.fenlerel.msgsreg.common.serialize;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * A single ARGB colour.
 */
public class SerializableColorSolid extends SerializableColor {
    private static final long serialVersionUID = 1L;

    private int color;

    public SerializableColorSolid(int color) {
        this.color = color;
    }

    /** The colour of a solid colour, black for any other. */
    public static int getSolidColor(SerializableColor color) {
        return color instanceof SerializableColorSolid ? ((SerializableColorSolid) color).color : Color.BLACK;
    }

    @Override
    public int getAlphaPercent() {
        // An alpha of 128 gives round(50.2) = 50 percent.
        return Math.round(Color.alpha(color) * 100 / 255f);
    }

    @Override
    public void setAlphaPercent(int percent) {
        // Percent is clamped to 0–100 first; 50 gives round(127.5) = 128. The low 24 bits keep the
        // RGB while the alpha is replaced.
        int alpha = Math.round(Math.max(0, Math.min(100, percent)) * 255 / 100f);
        color = (color & 0x00ffffff) | (alpha << 24);
    }

    @Override
    public void applyTo(Paint paint) {
        // Clearing the shader first stops a shader left on a reused paint from overriding this
        // colour.
        paint.setShader(null);
        paint.setColor(color);
    }
}
