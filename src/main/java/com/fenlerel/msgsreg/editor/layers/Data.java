package com.fenlerel.msgsreg.editor.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgsreg.common.transform.Transformable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * content of a layer, kept in its own data space and placed in the world by dataOnWorld (its position)
 */
public abstract class Data implements Serializable, Transformable {

    private static final long serialVersionUID = 1L;
    private static final AtomicLong STAMPS = new AtomicLong();

    private float[] dataOnWorld = new float[9];
    private transient long lastModified = stamp();

    protected Data() {
        new Matrix().getValues(dataOnWorld);
    }

    static long stamp() {
        return STAMPS.incrementAndGet();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        touch();
    }

    /** marks a change, so cached renderings are rebuilt */
    protected void touch() {
        lastModified = stamp();
    }

    public long getLastModified() {
        return lastModified;
    }

    /** bounds of the content in data space */
    protected abstract RectF getDataBounds();

    /** draws the content on a canvas in world space */
    public abstract void draw(Canvas canvas);

    /** bakes the placement into pixels within bounds, if the kind needs it; vectors stay as they are */
    public Data normalize(Rect bounds) {
        return this;
    }

    public boolean needsNormalize(Rect bounds) {
        return false;
    }

    /** world bounds, a new rect */
    public Rect getWorldBounds() {
        RectF bounds = getDataBounds();
        Rect out = new Rect();
        if (!bounds.isEmpty()) {
            getDataOnWorld().mapRect(bounds);
            bounds.roundOut(out);
        }
        return out;
    }

    public Matrix getDataOnWorld() {
        Matrix m = new Matrix();
        m.setValues(dataOnWorld);
        return m;
    }

    public void setDataOnWorld(Matrix matrix) {
        matrix.getValues(dataOnWorld);
        touch();
    }

    public Matrix getWorldOnData() {
        Matrix m = new Matrix();
        getDataOnWorld().invert(m);
        return m;
    }

    public Pixels getAsDataPixels() {
        return null;
    }

    public Shape getAsDataShape() {
        return null;
    }

    public Text getAsDataText() {
        return null;
    }

    /** moves the data by changing dataOnWorld */
    public Transformable buildNewTransformable() {
        return this;
    }

    @Override
    public RectF getAbsoluteBounds() {
        return getDataBounds();
    }

    @Override
    public Matrix getPosition() {
        return getDataOnWorld();
    }

    @Override
    public void setPosition(Matrix position) {
        setDataOnWorld(position);
    }

    /**
     * renders into new pixels at world resolution
     *
     * @param clip world area to keep, null for all
     */
    Pixels rasterize(Rect clip) {
        Rect r = getWorldBounds();
        if (clip != null && !r.intersect(clip)) r.setEmpty();
        Pixels pixels = new Pixels(r, Color.TRANSPARENT);
        if (pixels.getBitmap() != null) {
            Canvas canvas = new Canvas(pixels.getBitmap());
            canvas.translate(-r.left, -r.top);
            draw(canvas);
        }
        return pixels;
    }
}
