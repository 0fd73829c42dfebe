/*
 * Mutable pair of a touch coordinate and its time; both are references that may be null, and the
 * PointF is stored as given, not copied.
 */
package com.fenlerel.msgsreg.editor.brushes;

import android.graphics.PointF;

public class TouchPoint {
    private PointF coord;
    private Long time;

    public TouchPoint(PointF coord, Long time) {
        this.coord = coord;
        this.time = time;
    }

    public PointF getCoord() {
        return coord;
    }

    public void setCoord(PointF coord) {
        this.coord = coord;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
