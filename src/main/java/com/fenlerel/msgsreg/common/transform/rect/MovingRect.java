/*
 * Gives a rectangle drag handles: anchor picks what a touch grabbed and returns an Anchor whose
 * set updates this rect in place for each new pointer position. A corner or side resizes by moving
 * only the grabbed edges, each dimension clamped to 1..maxSize. The inside moves the rect without
 * resizing it. The lock is read at every set, while the ratio is the one from anchor time.
 */
package com.fenlerel.msgsreg.common.transform.rect;

import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgsreg.common.geometry.GeometryUtils;

/**
 * A rectangle moved and resized through anchors; its sides stay between 1 and maxSize, and while
 * locked it keeps the aspect ratio it had when the anchor was taken.
 */
public class MovingRect extends RectF {
    private final int maxSize;
    private boolean locked;

    public MovingRect(RectF bounds, int maxSize) {
        super(bounds);
        this.maxSize = maxSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** The corner, then the side, within tolerance of p, else the whole rect if p is inside; else null. */
    public Anchor anchor(PointF p, float tolerance) {
        PointF[] corners = GeometryUtils.getCorners(this);
        int i = GeometryUtils.findClosest(corners, p, tolerance);
        // Corner i, top-left first and clockwise, flags two edges: 0 left and top, 1 top and
        // right, 2 right and bottom, 3 bottom and left.
        if (i != -1)
            return new Edges(i == 0 || i == 3, i == 0 || i == 1, i == 1 || i == 2, i == 2 || i == 3);
        i = GeometryUtils.findClosestSide(corners, p, tolerance);
        // Side i runs from corner i to i + 1: 0 top, 1 right, 2 bottom, 3 left.
        if (i != -1)
            return new Edges(i == 3, i == 0, i == 1, i == 2);
        if (contains(p.x, p.y))
            return new Mover(p);
        return null;
    }

    private float clamp(float v) {
        return Math.max(1, Math.min(maxSize, v));
    }

    private class Mover implements Anchor {
        private final float dx, dy;

        Mover(PointF p) {
            // Keeps the grab offset from the top-left so the rect doesn't jump to the finger.
            dx = p.x - left;
            dy = p.y - top;
        }

        @Override
        public void set(PointF p) {
            offsetTo(p.x - dx, p.y - dy);
        }
    }

    /** Moves the flagged edges; the opposite ones stay. */
    private class Edges implements Anchor {
        private final boolean l, t, r, b;
        /**
         * Taken when the anchor is made; ratio > 0 in set skips locking when the width was 0.
         */
        private final float ratio = width() / height();

        Edges(boolean l, boolean t, boolean r, boolean b) {
            this.l = l;
            this.t = t;
            this.r = r;
            this.b = b;
        }

        @Override
        public void set(PointF p) {
            boolean horizontal = l || r, vertical = t || b;
            // Size is the distance from the fixed opposite edge. Dragging past that edge gives a
            // negative value, which clamp lifts to 1, so the rect never flips.
            float w = horizontal ? clamp(l ? right - p.x : p.x - left) : width();
            float h = vertical ? clamp(t ? bottom - p.y : p.y - top) : height();
            if (locked && ratio > 0) {
                // A corner drag keeps the larger implied size: ratio 2, w 200 and h 50 give w /
                // ratio = 100 ≥ 50, so h becomes 100. A side drag lets the dragged dimension lead.
                if (horizontal && (!vertical || w / ratio >= h))
                    h = w / ratio;
                else
                    w = h * ratio;
                if (w > maxSize) {
                    w = maxSize;
                    h = w / ratio;
                }
                if (h > maxSize) {
                    h = maxSize;
                    w = h * ratio;
                }
            }
            float cx = centerX(), cy = centerY();
            // A flagged edge is placed w from the fixed one. An axis with no flagged edge stays on
            // the old centre, so a locked side drag grows the other dimension both ways.
            float nl = l ? right - w : r ? left : cx - w / 2;
            float nt = t ? bottom - h : b ? top : cy - h / 2;
            MovingRect.this.set(nl, nt, nl + w, nt + h);
        }
    }
}
