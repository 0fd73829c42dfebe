/*
 * Each constant holds a width and height pair of small integers; for example, r16_9 gives width 16
 * and height 9.
 */
package com.fenlerel.msgsreg.editor.settings;

/** Aspect ratios offered for the crop frame. */
public enum CropRatio {
    square(1, 1), r4_3(4, 3), r16_9(16, 9);

    private final int width;
    private final int height;

    CropRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
