/*
 * Records path operations as float arrays in a list, each holding an operation code followed by
 * its points, so the shape can be serialized, deep-copied and transformed without loss. An android
 * Path is rebuilt from the list on demand and cached in a transient field. Every change through
 * add or transform clears that cache, and getPath returns a copy so callers cannot alter it. Ovals
 * and rounded rectangles are built with android Path and read back through its iterator.
 */
package com.fenlerel.msgsreg.common.serialize;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathIterator;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A path kept as a list of operations with their points, so it can be written, copied and
 * transformed exactly.
 */
public class SerializablePath implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The codes are stored as floats in op[0] and cast back to int in getPath, where CLOSE falls
     * through to the default branch.
     */
    private static final int MOVE = 0, LINE = 1, QUAD = 2, CUBIC = 3, CLOSE = 4, CONIC = 5;

    /** Each entry: the operation, then its points as x, y pairs (a conic then its weight). */
    private final ArrayList<float[]> ops = new ArrayList<float[]>();
    /**
     * Transient, so a deserialized path starts with no cached Path and rebuilds one on first use.
     */
    private transient Path path;

    public SerializablePath() {
    }

    public SerializablePath(RectF rect) {
        addRect(rect);
    }

    /** Adds the operations of an android Path. */
    private void append(Path source) {
        PathIterator it = source.getPathIterator();
        // Eight floats hold the four points a cubic needs. The iterator writes the segment's start
        // point first, so segment verbs read from index 2, and the code reads a conic's weight
        // from index 6.
        float[] p = new float[8];
        while (it.hasNext()) {
            switch (it.next(p, 0)) {
                case PathIterator.VERB_MOVE: moveTo(p[0], p[1]); break;
                case PathIterator.VERB_LINE: lineTo(p[2], p[3]); break;
                case PathIterator.VERB_QUAD: add(QUAD, p[2], p[3], p[4], p[5]); break;
                case PathIterator.VERB_CONIC: add(CONIC, p[2], p[3], p[4], p[5], p[6]); break;
                case PathIterator.VERB_CUBIC: add(CUBIC, p[2], p[3], p[4], p[5], p[6], p[7]); break;
                case PathIterator.VERB_CLOSE: close(); break;
                default: break;
            }
        }
    }

    public SerializablePath(SerializablePath other) {
        // Each op array is cloned, so transforming the copy leaves the source path unchanged.
        for (float[] op : other.ops)
            ops.add(op.clone());
    }

    public SerializablePath(SerializablePath other, Matrix matrix) {
        this(other);
        transform(matrix);
    }

    private void add(float... op) {
        ops.add(op);
        path = null;
    }

    public void moveTo(float x, float y) {
        add(MOVE, x, y);
    }

    public void lineTo(float x, float y) {
        add(LINE, x, y);
    }

    public void close() {
        add(CLOSE);
    }

    public void addRect(RectF r) {
        moveTo(r.left, r.top);
        lineTo(r.right, r.top);
        lineTo(r.right, r.bottom);
        lineTo(r.left, r.bottom);
        close();
    }

    public void addOval(RectF r) {
        Path p = new Path();
        p.addOval(r, Path.Direction.CW);
        append(p);
    }

    public void addRoundRect(RectF r, float rx, float ry) {
        Path p = new Path();
        p.addRoundRect(r, rx, ry, Path.Direction.CW);
        append(p);
    }

    public void transform(Matrix matrix) {
        for (float[] op : ops)
            matrix.mapPoints(op, 1, op, 1, op[0] == CONIC ? 2 : (op.length - 1) / 2);
        path = null;
    }

    public Path getPath() {
        if (path == null) {
            Path p = new Path();
            for (float[] op : ops) {
                switch ((int) op[0]) {
                    case MOVE: p.moveTo(op[1], op[2]); break;
                    case LINE: p.lineTo(op[1], op[2]); break;
                    case QUAD: p.quadTo(op[1], op[2], op[3], op[4]); break;
                    case CUBIC: p.cubicTo(op[1], op[2], op[3], op[4], op[5], op[6]); break;
                    case CONIC: p.conicTo(op[1], op[2], op[3], op[4], op[5]); break;
                    default: p.close(); break;
                }
            }
            path = p;
        }
        // A copy is returned so that callers' changes never reach the cache.
        return new Path(path);
    }

    public RectF getBounds() {
        RectF r = new RectF();
        getPath().computeBounds(r, true);
        return r;
    }
}
