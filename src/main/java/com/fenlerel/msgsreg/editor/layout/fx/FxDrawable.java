/*
 * Draws a slider track as a horizontal linear gradient across its bounds, using the colours a
 * subclass passes to the constructor.
 */
package com.fenlerel.msgsreg.editor.layout.fx;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Slider track that shows an effect as a left-to-right gradient of colours.
 */
public abstract class FxDrawable extends Drawable {
    /**
     * The draw method replaces the shader on each call, while setAlpha and setColorFilter change
     * this paint for later draws.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] colors;

    /**
     * The colours become evenly spaced gradient stops from left to right, since no positions are
     * passed; LinearGradient needs at least two.
     */
    protected FxDrawable(int... colors) {
        this.colors = colors;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The gradient is rebuilt from the current bounds on every draw, so it follows size
        // changes.
        paint.setShader(new LinearGradient(b.left, 0, b.right, 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(b, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    /** Dark to light. */
    public static class Brightness extends FxDrawable {
        public Brightness() {
            super(Color.BLACK, Color.WHITE);
        }
    }
}
