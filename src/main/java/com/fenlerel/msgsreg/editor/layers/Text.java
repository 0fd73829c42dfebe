/*
 * Holds multi-line text with its font, size, alignment, fill and optional stroke, placed in data
 * space by a TextBounds and in the world by dataOnWorld. Each draw or bounds call builds a fresh
 * Paint from these fields, and the TextBounds turns that paint into the first baseline origin; the
 * other lines follow at the font spacing. Every setter calls touch so cached renderings are
 * rebuilt.
 */
package com.fenlerel.msgsreg.editor.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgsreg.common.serialize.SerializableFont;
import com.fenlerel.msgsreg.common.serialize.SerializablePaint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * text data; lines split at new lines, placed by its TextBounds
 */
public class Text extends Data {

    private static final long serialVersionUID = 1L;

    private String text = "";
    private TextBounds textBounds = new TextBounds.TextAnchor(new PointF());
    private SerializableFont font = SerializableFont.SERIF;
    private float textSize = 48;
    private Paint.Align align = Paint.Align.LEFT;
    private SerializablePaint fill = SerializablePaint.fill(Color.BLACK);
    private SerializablePaint stroke;

    /** deep copy */
    public Text duplicate() {
        // Round-trips the text through Java serialization, so the copy gets its own TextBounds
        // points and paints and a fresh modification stamp; any failure surfaces as
        // IllegalStateException.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            return (Text) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        touch();
    }

    public TextBounds getTextBounds() {
        return textBounds;
    }

    public void setTextBounds(TextBounds textBounds) {
        this.textBounds = textBounds;
        touch();
    }

    /** an anchored text becomes a box around its current bounds */
    public void convertToTextBox() {
        RectF r = getAbsoluteBounds();
        // The box starts at the anchored text's laid-out bounds, so its top sits one ascent above
        // the old baseline, and TextBox.getOrigin puts the first line back where it was for every
        // alignment.
        setTextBounds(new TextBounds.TextBox(new PointF(r.left, r.top), new PointF(r.right, r.bottom)));
    }

    public SerializableFont getFont() {
        return font;
    }

    public void setFont(SerializableFont font) {
        this.font = font;
        touch();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        touch();
    }

    public Paint.Align getAlign() {
        return align;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
        touch();
    }

    public SerializablePaint getFill() {
        return fill;
    }

    public void setFill(SerializablePaint fill) {
        this.fill = fill;
        touch();
    }

    public SerializablePaint getStroke() {
        return stroke;
    }

    public void setStroke(SerializablePaint stroke) {
        this.stroke = stroke;
        touch();
    }

    public Paint buildTextPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setup(paint);
        return paint;
    }

    private void setup(Paint paint) {
        // A null font leaves the typeface null, so Paint uses its default.
        paint.setTypeface(font == null ? null : font.getTypeface());
        paint.setTextSize(textSize);
        paint.setTextAlign(align);
    }

    /** the first baseline in data space */
    public Path getBaseLinePath() {
        RectF r = getAbsoluteBounds();
        PointF origin = textBounds.getOrigin(buildTextPaint());
        Path path = new Path();
        path.moveTo(r.left, origin.y);
        path.lineTo(r.right, origin.y);
        return path;
    }

    @Override
    public Text getAsDataText() {
        return this;
    }

    @Override
    protected RectF getDataBounds() {
        Paint paint = buildTextPaint();
        RectF r = getAbsoluteBounds();
        // For a box the laid-out lines can run past the box, so the union keeps the overflow
        // inside the bounds; the stroke then widens every side by its full width.
        r.union(TextBounds.layout(text, paint, textBounds.getOrigin(paint)));
        if (stroke != null) r.inset(-stroke.getStrokeWidth(), -stroke.getStrokeWidth());
        return r;
    }

    @Override
    public void draw(Canvas canvas) {
        PointF origin = textBounds.getOrigin(buildTextPaint());
        String[] lines = TextBounds.lines(text);
        canvas.save();
        canvas.concat(getDataOnWorld());
        for (SerializablePaint sp : new SerializablePaint[] {fill, stroke}) {
            if (sp == null) continue;
            // Copies the stored paint before applying font, size and align, so the serialized
            // paint is not changed; fill is drawn before stroke.
            Paint paint = new Paint(sp.getPaint());
            setup(paint);
            for (int i = 0; i < lines.length; i++) {
                // Line i sits i font spacings below the first baseline, the same rule
                // TextBounds.layout uses for the bounds.
                canvas.drawText(lines[i], origin.x, origin.y + i * paint.getFontSpacing(), paint);
            }
        }
        canvas.restore();
    }

    /** as a Transformable: the text bounds in data space (without the stroke) */
    @Override
    public RectF getAbsoluteBounds() {
        // Overrides Data's version, so transforms work on the text box or the laid-out lines
        // rather than the stroked bounds.
        return textBounds.getDataBounds(text, buildTextPaint());
    }
}
