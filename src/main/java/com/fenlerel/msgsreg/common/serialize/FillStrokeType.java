package com.fenlerel.msgsreg.common.serialize;

/**
 * Whether a shape or text is filled, stroked or both.
 */
public enum FillStrokeType {
    fill(true, false), stroke(false, true), fill_stroke(true, true);

    private final boolean hasFill;
    private final boolean hasStroke;

    FillStrokeType(boolean hasFill, boolean hasStroke) {
        this.hasFill = hasFill;
        this.hasStroke = hasStroke;
    }

    /** From the paints present; with neither, fill. */
    public static FillStrokeType getType(SerializablePaint fill, SerializablePaint stroke) {
        if (stroke == null)
            return FillStrokeType.fill;
        return fill == null ? FillStrokeType.stroke : fill_stroke;
    }

    public boolean hasFill() {
        return hasFill;
    }

    public boolean hasStroke() {
        return hasStroke;
    }
}
