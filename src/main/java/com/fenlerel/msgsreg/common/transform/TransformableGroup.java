/*
 * Makes two transformables act as one: the group's bounds are the union of both members' world
 * bounds at construction and its position starts as identity. Setting a position applies the same
 * world motion after each member's snapshotted original position. A new motion therefore replaces
 * the last one rather than adding to it.
 */
package com.fenlerel.msgsreg.common.transform;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.fenlerel.msgsreg.common.geometry.MatrixUtils;

/**
 * Moves two transformables together: its position is a world motion applied after each one's
 * original position.
 */
public class TransformableGroup implements Transformable {
    private final Transformable a;
    private final Transformable b;
    private final Matrix originalA;
    private final Matrix originalB;
    private final RectF bounds;
    private Matrix motion = new Matrix();

    public TransformableGroup(Transformable a, Transformable b) {
        this.a = a;
        this.b = b;
        // Snapshotted once; setPosition overwrites any change made to a member from outside in the
        // meantime.
        originalA = a.getPosition();
        originalB = b.getPosition();
        bounds = TransformUtils.getBounds(a);
        bounds.union(TransformUtils.getBounds(b));
    }

    @Override
    public RectF getAbsoluteBounds() {
        return new RectF(bounds);
    }

    @Override
    public Matrix getPosition() {
        return new Matrix(motion);
    }

    @Override
    public void setPosition(Matrix matrix) {
        motion = new Matrix(matrix);
        a.setPosition(MatrixUtils.concat(originalA, motion));
        b.setPosition(MatrixUtils.concat(originalB, motion));
    }
}
