/*
 * Draws a region as a vector shape, filling it and then stroking its outline, in data space mapped
 * to the world by dataOnWorld. Setters call touch so that cached renderings notice changes.
 * Without a region nothing is drawn and the bounds are empty.
 */
package com.fenlerel.msgsreg.editor.layers;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgsreg.common.serialize.SerializablePaint;
import com.fenlerel.msgsreg.common.serialize.SerializableRegion;

/**
 * vector shape: a region with fill and stroke
 */
public class Shape extends Data {

    private static final long serialVersionUID = 1L;

    private SerializableRegion region;
    private SerializablePaint fill;
    private SerializablePaint stroke;

    public SerializableRegion getRegion() {
        return region;
    }

    public void setRegion(SerializableRegion region) {
        this.region = region;
        touch();
    }

    public SerializablePaint getFill() {
        return fill;
    }

    public void setFill(SerializablePaint fill) {
        this.fill = fill;
        touch();
    }

    public SerializablePaint getStroke() {
        return stroke;
    }

    public void setStroke(SerializablePaint stroke) {
        this.stroke = stroke;
        touch();
    }

    @Override
    public Shape getAsDataShape() {
        return this;
    }

    @Override
    protected RectF getDataBounds() {
        if (region == null) return new RectF();
        RectF bounds = new RectF(region.getOuterBounds());
        // Grows by the full stroke width on each side: outer bounds 0,0-10,10 with width 2 become
        // -2,-2-12,12.
        if (stroke != null) bounds.inset(-stroke.getStrokeWidth(), -stroke.getStrokeWidth());
        return bounds;
    }

    @Override
    public void draw(Canvas canvas) {
        if (region == null) return;
        Rect outer = new Rect();
        region.getOuterBounds().roundOut(outer);
        Path path = region.getRegion(outer).getBoundaryPath();
        canvas.save();
        // save and restore keep the placement from leaking into later drawing on the same canvas;
        // the stroke is drawn last so it sits over the fill.
        canvas.concat(getDataOnWorld());
        if (fill != null) canvas.drawPath(path, fill.getPaint());
        if (stroke != null) canvas.drawPath(path, stroke.getPaint());
        canvas.restore();
    }
}
