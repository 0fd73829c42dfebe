package com.fenlerel.msgsreg.common.geometry;

import android.graphics.Rect;

/**
 * Gathers dirty rectangles into their union; starts from the given rectangle.
 */
public class RectBuilder {
    private final Rect rect;

    public RectBuilder(Rect start) {
        rect = start == null ? new Rect() : new Rect(start);
    }

    public void add(Rect r) {
        if (r != null)
            rect.union(r);
    }

    public Rect getRect() {
        return new Rect(rect);
    }

    public void reset() {
        rect.setEmpty();
    }
}
