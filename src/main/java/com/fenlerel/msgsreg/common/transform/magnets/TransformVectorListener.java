package com.fenlerel.msgsreg.common.transform.magnets;

import android.graphics.PointF;

/**
 * Told of a finished drag outside the mover, in world coordinates.
 */
public interface TransformVectorListener {
    void onVector(PointF start, PointF stop);
}
