/*
 * Holds an immutable pixel width and height and compares by value, so it can serve as a hash key
 * and be serialized together with other state.
 */
package com.fenlerel.msgsreg.common.geometry;

import android.graphics.Rect;

import java.io.Serializable;

/**
 * Width and height in whole pixels.
 */
public class Size implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The longer side; for 1920x1080 this is 1920.
     */
    public int getLargerSize() {
        return Math.max(width, height);
    }

    public Rect getRect() {
        return new Rect(0, 0, width, height);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
    }

    @Override
    public int hashCode() {
        // Equal sizes always give equal hashes because both fields feed into it; 3x4 hashes to
        // 3*31+4 = 97.
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
