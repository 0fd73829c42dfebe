/*
 * Describes a fill or stroke as serializable fields and turns them into a fresh android Paint on
 * each getPaint call. getPaint applies the colour object and join, then for strokes the width,
 * round cap and optional blur, then the Porter-Duff mode if one is set. Instances come from the
 * fill and stroke factories, where each stroke overload builds on a shorter one and adds one
 * setting. invertAlpha copies every setting but reduces the colour to a solid one with its alpha
 * flipped.
 */
package com.fenlerel.msgsreg.common.serialize;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.Serializable;

/**
 * A fill or stroke paint that can be written to a project: colour, width, blur, join, border and
 * an optional Porter-Duff mode. getPaint builds a fresh android Paint from it.
 */
public class SerializablePaint implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Where a shape's stroke lies against its outline. */
    public enum Border {
        inside, outside, both
    }

    /**
     * Starts as a solid colour, but setColorData can swap in any other SerializableColor, which
     * getPaint applies without knowing its kind.
     */
    private SerializableColor colorData;
    private boolean stroke;
    private float strokeWidth;
    /**
     * Kept as a whole number. The float blur given to a factory is rounded, so 2.5 becomes 3 and
     * 0.4 becomes 0, which adds no blur.
     */
    private int strokeBlur;
    private Paint.Join join = Paint.Join.ROUND;
    /**
     * Stored, copied and exposed, but getPaint does not read it.
     */
    private Border border = Border.both;
    /**
     * Null means no transfer mode, so the paint draws with the default.
     */
    private PorterDuff.Mode mode;

    private SerializablePaint(int color, boolean stroke, float width) {
        colorData = new SerializableColorSolid(color);
        this.stroke = stroke;
        strokeWidth = width;
    }

    public static SerializablePaint fill(int color) {
        return new SerializablePaint(color, false, 0);
    }

    public static SerializablePaint stroke(int color, float width) {
        return new SerializablePaint(color, true, width);
    }

    public static SerializablePaint stroke(int color, float width, float blur) {
        SerializablePaint p = stroke(color, width);
        p.strokeBlur = Math.round(blur);
        return p;
    }

    public static SerializablePaint stroke(int color, float width, float blur, PorterDuff.Mode mode) {
        SerializablePaint p = stroke(color, width, blur);
        p.mode = mode;
        return p;
    }

    public static SerializablePaint stroke(int color, float width, Paint.Join join) {
        SerializablePaint p = stroke(color, width);
        p.join = join;
        return p;
    }

    public Paint getPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        colorData.applyTo(paint);
        paint.setStrokeJoin(join);
        // Width applies only in the stroke style; a fill paint keeps Paint's default width even if
        // strokeWidth was set.
        if (stroke) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Blur is added only to strokes, and only when the radius is above zero.
            if (strokeBlur > 0)
                paint.setMaskFilter(new BlurMaskFilter(strokeBlur, BlurMaskFilter.Blur.NORMAL));
        }
        if (mode != null)
            paint.setXfermode(new PorterDuffXfermode(mode));
        return paint;
    }

    /** A copy whose colour has the opposite alpha (255 - alpha). */
    public SerializablePaint invertAlpha() {
        int c = SerializableColorSolid.getSolidColor(colorData);
        // A colour that is not solid is treated as black, so its copy becomes black with alpha 0
        // (255 - 255). An alpha of 64 becomes 191, with the RGB kept.
        SerializablePaint p = new SerializablePaint((c & 0x00ffffff) | ((255 - Color.alpha(c)) << 24), stroke, strokeWidth);
        p.strokeBlur = strokeBlur;
        p.join = join;
        p.border = border;
        p.mode = mode;
        return p;
    }

    /**
     * The solid check is needed here because getSolidColor alone would return black, not fallback,
     * for a colour that is not solid.
     */
    public int getSolidColor(int fallback) {
        return colorData instanceof SerializableColorSolid ? SerializableColorSolid.getSolidColor(colorData) : fallback;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeBlur() {
        return strokeBlur;
    }

    public void setStrokeBlur(int strokeBlur) {
        this.strokeBlur = strokeBlur;
    }

    public Paint.Join getJoin() {
        return join;
    }

    public void setJoin(Paint.Join join) {
        this.join = join;
    }

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public SerializableColor getColorData() {
        return colorData;
    }

    public void setColorData(SerializableColor colorData) {
        this.colorData = colorData;
    }
}
