package com.fenlerel.msgsreg.editor.settings;

/** Aspect ratios offered for the crop frame. */
public enum CropRatio {
    square(1, 1), r4_3(4, 3), r3_2(3, 2), r16_9(16, 9), r3_4(3, 4), r2_3(2, 3), r9_16(9, 16);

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

    @Override
    public String toString() {
        return width + ":" + height;
    }
}
