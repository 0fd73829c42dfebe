package com.fenlerel.msgsreg.common.transform.rect;

import android.graphics.PointF;

/**
 * A grabbed part of a MovingRect (corner, side or the whole); set moves it to the point.
 */
public interface Anchor {
    void set(PointF p);
}
