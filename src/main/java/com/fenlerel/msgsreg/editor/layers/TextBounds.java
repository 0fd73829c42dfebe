/*
 * Places text in data space either at an anchor point, where the first baseline starts, or in a
 * box whose top edge holds the first line's ascent. Subclasses supply the bounds and the origin
 * that Text draws from, and the shared layout helper measures lines with the given paint. Points
 * are transient and are written as plain floats.
 */
package com.fenlerel.msgsreg.editor.layers;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * where a text sits in its data space: at an anchor point or in a box
 */
public abstract class TextBounds implements Serializable {

    private static final long serialVersionUID = 1L;

    /** bounds of the text in data space */
    public abstract RectF getDataBounds(String text, Paint textPaint);

    /** first baseline point the lines are drawn from */
    abstract PointF getOrigin(Paint textPaint);

    public TextAnchor getAsTextAnchor() {
        return null;
    }

    public TextBox getAsTextBox() {
        return null;
    }

    static String[] lines(String text) {
        // Limit -1 keeps trailing empty strings, so "a\n" gives two lines and null or "" gives one
        // empty line, which keeps layout from returning null.
        return (text == null ? "" : text).split("\n", -1);
    }

    /** bounds of the lines drawn from origin */
    static RectF layout(String text, Paint paint, PointF origin) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        String[] lines = lines(text);
        RectF r = null;
        for (int i = 0; i < lines.length; i++) {
            float w = paint.measureText(lines[i]);
            // The left edge depends on alignment: with origin.x 100 and a 40 wide line, LEFT gives
            // 100, CENTER 80 and RIGHT 60.
            float left = paint.getTextAlign() == Paint.Align.LEFT ? origin.x : paint.getTextAlign() == Paint.Align.CENTER ? origin.x - w / 2 : origin.x - w;
            float y = origin.y + i * paint.getFontSpacing();
            if (r == null) r = new RectF(left, y + fm.ascent, left + w, y + fm.descent);
            // The top stays at the first line's ascent, while the bottom moves to each later
            // line's descent and the sides widen to the widest line.
            r.set(Math.min(r.left, left), r.top, Math.max(r.right, left + w), y + fm.descent);
        }
        return r;
    }

    public static class TextAnchor extends TextBounds {

        private static final long serialVersionUID = 1L;
        private transient PointF anchor;

        public TextAnchor(PointF anchor) {
            // Copied so that later changes to the caller's point do not move the text; getAnchor,
            // by contrast, hands out the live point.
            this.anchor = new PointF(anchor.x, anchor.y);
        }

        public PointF getAnchor() {
            return anchor;
        }

        @Override
        public TextAnchor getAsTextAnchor() {
            return this;
        }

        @Override
        public RectF getDataBounds(String text, Paint textPaint) {
            return layout(text, textPaint, anchor);
        }

        @Override
        PointF getOrigin(Paint textPaint) {
            // A copy, so callers cannot move the anchor through the result.
            return new PointF(anchor.x, anchor.y);
        }

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.writeFloat(anchor.x);
            out.writeFloat(anchor.y);
        }

        private void readObject(ObjectInputStream in) throws IOException {
            anchor = new PointF(in.readFloat(), in.readFloat());
        }
    }

    public static class TextBox extends TextBounds {

        private static final long serialVersionUID = 1L;
        private transient PointF a;
        private transient PointF b;

        public TextBox(PointF a, PointF b) {
            this.a = new PointF(a.x, a.y);
            this.b = new PointF(b.x, b.y);
        }

        /** live corner, may be changed in place */
        public PointF getA() {
            return a;
        }

        /** live corner, may be changed in place */
        public PointF getB() {
            return b;
        }

        @Override
        public TextBox getAsTextBox() {
            return this;
        }

        @Override
        public RectF getDataBounds(String text, Paint textPaint) {
            // Corners may be given in any order; min and max make a proper rectangle, and text and
            // paint are not used.
            return new RectF(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
        }

        @Override
        PointF getOrigin(Paint textPaint) {
            RectF box = getDataBounds(null, textPaint);
            float x = textPaint.getTextAlign() == Paint.Align.LEFT ? box.left : textPaint.getTextAlign() == Paint.Align.CENTER ? box.centerX() : box.right;
            // Ascent is negative, so the first baseline sits below the top: with top 10 and ascent
            // -38 it lands at 48.
            return new PointF(x, box.top - textPaint.getFontMetrics().ascent);
        }

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.writeFloat(a.x);
            out.writeFloat(a.y);
            out.writeFloat(b.x);
            out.writeFloat(b.y);
        }

        private void readObject(ObjectInputStream in) throws IOException {
            a = new PointF(in.readFloat(), in.readFloat());
            b = new PointF(in.readFloat(), in.readFloat());
        }
    }
}
