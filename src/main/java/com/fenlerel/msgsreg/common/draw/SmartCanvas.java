package com.fenlerel.msgsreg.common.draw;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws shapes given in the canvas' coordinates with the paint's stroke kept in device pixels,
 * whatever the canvas' zoom.
 */
public class SmartCanvas {
    private final Canvas canvas;

    public SmartCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    @SuppressWarnings("deprecation")
    public void drawPath(Path path, Paint paint) {
        Matrix m = canvas.getMatrix();
        Path mapped = new Path(path);
        mapped.transform(m);
        canvas.save();
        canvas.setMatrix(new Matrix());
        canvas.drawPath(mapped, paint);
        canvas.restore();
    }

    public void drawRect(RectF rect, Paint paint) {
        Path path = new Path();
        path.addRect(rect, Path.Direction.CW);
        drawPath(path, paint);
    }
}
