package com.fenlerel.msgsreg.common.serialize;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.fenlerel.msgsreg.common.geometry.GeometryUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A region kept as the paths it was built from, each with the operation that combined it with
 * the ones before; getRegion rasterises it into an android Region.
 */
public class SerializableRegion implements Serializable {
    private static final long serialVersionUID = 1L;

    private static class Entry implements Serializable {
        private static final long serialVersionUID = 1L;
        final Region.Op op;
        final SerializablePath path;

        Entry(Region.Op op, SerializablePath path) {
            this.op = op;
            this.path = path;
        }
    }

    private final List<Entry> entries = new ArrayList<Entry>();

    public SerializableRegion(SerializablePath path) {
        add(Region.Op.REPLACE, path);
    }

    public SerializableRegion(SerializableRegion other) {
        this(other, null);
    }

    public SerializableRegion(SerializableRegion other, Matrix matrix) {
        for (Entry e : other.entries)
            entries.add(new Entry(e.op, matrix == null ? new SerializablePath(e.path) : new SerializablePath(e.path, matrix)));
    }

    public void add(Region.Op op, SerializablePath path) {
        entries.add(new Entry(op, new SerializablePath(path)));
    }

    /** Bounds of all the paths, whatever their operations. */
    public RectF getOuterBounds() {
        RectF r = new RectF();
        for (Entry e : entries)
            r.union(e.path.getBounds());
        return r;
    }

    /** The region's paths combined in order, clipped to bounds. */
    public Region getRegion(Rect bounds) {
        Region clip = new Region(bounds);
        Region result = new Region();
        for (Entry e : entries) {
            Region r = new Region();
            r.setPath(e.path.getPath(), clip);
            result.op(r, e.op);
        }
        return result;
    }

    /** Bounds of the combined region. */
    public Rect getBounds() {
        Rect outer = GeometryUtils.toOutRect(getOuterBounds());
        return outer.isEmpty() ? new Rect() : getRegion(outer).getBounds();
    }
}
