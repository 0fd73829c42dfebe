package com.fenlerel.msgsreg.common.transform;

import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgsreg.common.geometry.GeometryUtils;

/**
 * World-space questions about a Transformable.
 */
public class TransformUtils {

    private TransformUtils() {
    }

    public static boolean contains(Transformable t, PointF world) {
        return GeometryUtils.contains(t, world);
    }

    /** Axis-aligned world bounds of the placed bounds. */
    public static RectF getBounds(Transformable t) {
        RectF r = new RectF(t.getAbsoluteBounds());
        t.getPosition().mapRect(r);
        return r;
    }
}
