package com.fenlerel.msgsreg.common.transform.magnets;

import android.graphics.PointF;

import com.fenlerel.msgsreg.common.serialize.SerializablePath;

/**
 * A drag in world coordinates: its start A, its current end B and the free-hand path through
 * every point (when recorded).
 */
public class TransformDetectorVector {
    private final PointF a;
    private final PointF b;
    private final SerializablePath freeHand = new SerializablePath();
    private final boolean record;

    public TransformDetectorVector(PointF start, boolean record) {
        this.record = record;
        a = new PointF(start.x, start.y);
        b = new PointF(start.x, start.y);
        freeHand.moveTo(start.x, start.y);
    }

    void add(PointF p) {
        b.set(p.x, p.y);
        if (record)
            freeHand.lineTo(p.x, p.y);
    }

    public PointF getA() {
        return new PointF(a.x, a.y);
    }

    public PointF getB() {
        return new PointF(b.x, b.y);
    }

    /** A copy, so callers may close or transform it. */
    public SerializablePath getFreeHandPath() {
        return new SerializablePath(freeHand);
    }
}
