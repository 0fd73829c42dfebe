package com.fenlerel.msgsreg.common.transform.motion;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * One touch sample for the tools: an action (MotionEvent's down, up, move, cancel, or
 * LONG_DOWN), a point and the batched samples before it.
 */
public class DetectorEvent {
    public static final int LONG_DOWN = -1;

    private final int action;
    private final float x;
    private final float y;
    private final DetectorEvent[] history;

    public DetectorEvent(int action, float x, float y) {
        this(action, x, y, null);
    }

    public DetectorEvent(int action, float x, float y, DetectorEvent[] history) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.history = history;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public PointF getPointer() {
        return new PointF(x, y);
    }

    public int getAction() {
        return action;
    }

    public boolean isUpOrCancel() {
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }

    public boolean isDownOrLongDown() {
        return action == MotionEvent.ACTION_DOWN || action == LONG_DOWN;
    }

    /** Samples batched before this one, oldest first; null when none. */
    public DetectorEvent[] getHistory() {
        return history;
    }
}
