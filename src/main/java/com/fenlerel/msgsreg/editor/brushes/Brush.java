package com.fenlerel.msgsreg.editor.brushes;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;

import com.fenlerel.msgsreg.common.serialize.SerializableBrushSettings;

/** A textured brush made from its settings; preview paints a sample stroke with it. */
public class Brush {
    private final SerializableBrushSettings settings;

    public Brush(SerializableBrushSettings settings) {
        this.settings = settings;
    }

    public void preview(Canvas canvas, Rect rect, int size, int color) {
        int inset = Math.max(size, 1);
        Path path = new Path();
        path.moveTo(rect.left + inset, rect.exactCenterY());
        path.cubicTo(rect.left + rect.width() / 3f, rect.top + inset, rect.left + rect.width() * 2 / 3f, rect.bottom - inset,
                rect.right - inset, rect.exactCenterY());
        Painter.PainterBrush painter = new Painter.PainterBrush(settings, color, size);
        PathMeasure measure = new PathMeasure(path, false);
        float[] xy = new float[2];
        // sampled every few pixels, like the touch samples of a steady stroke
        for (float at = 0; at <= measure.getLength(); at += 3) {
            measure.getPosTan(at, xy, null);
            painter.add(new TouchPoint(new PointF(xy[0], xy[1]), null), at == 0);
        }
        painter.update(canvas);
    }
}
