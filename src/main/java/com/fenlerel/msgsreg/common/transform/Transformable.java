package com.fenlerel.msgsreg.common.transform;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Something placed by a matrix: its own bounds, and the position mapping them to world.
 */
public interface Transformable {

    RectF getAbsoluteBounds();

    Matrix getPosition();

    void setPosition(Matrix matrix);

    /** Fixed bounds with a settable position. */
    class Simple implements Transformable {
        private final RectF bounds;
        private final Matrix position;

        public Simple(RectF bounds, Matrix position) {
            this.bounds = new RectF(bounds);
            this.position = new Matrix(position);
        }

        @Override
        public RectF getAbsoluteBounds() {
            return new RectF(bounds);
        }

        @Override
        public Matrix getPosition() {
            return new Matrix(position);
        }

        @Override
        public void setPosition(Matrix matrix) {
            position.set(matrix);
        }
    }
}
