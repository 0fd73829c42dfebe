/*
 * Interprets a touch sequence in world coordinates against the environment's mover. A down picks
 * the mode from what it hits, in this order: a corner scales, the rotator rotates (when the
 * settings allow), and the inside or a side moves. Otherwise, if vectors are allowed, the drag is
 * recorded as a vector. Each move rebuilds the position from the one saved at the down, so samples
 * don't accumulate. Up or cancel ends the gesture: the environment's listener hears of a real
 * transformation, and the vector listener hears only of a real up.
 */
package com.fenlerel.msgsreg.common.transform.magnets;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.fenlerel.msgsreg.common.geometry.GeometryUtils;
import com.fenlerel.msgsreg.common.geometry.MatrixUtils;
import com.fenlerel.msgsreg.common.transform.TransformUtils;
import com.fenlerel.msgsreg.common.transform.Transformable;
import com.fenlerel.msgsreg.common.transform.TransformableAnchors;
import com.fenlerel.msgsreg.common.transform.motion.DetectorEvent;
import com.fenlerel.msgsreg.editor.editor.Tool;

/**
 * Turns world touch events into either a transformation of the environment's mover (scale from a
 * corner, rotate from the rotator, move from inside) or, elsewhere, a vector that is reported to
 * the vector listener when the finger lifts.
 */
public class TransformDetector {

    private enum Mode {none, move, scale, rotate, vector}

    private final TransformEnvironment environment;
    private final boolean vectorAllowed;
    private final boolean freeHand;
    private Tool notificator;
    private TransformVectorListener vectorListener;

    private Mode mode = Mode.none;
    /**
     * Set once a sample has changed the mover; finish reports a transformation only when it is
     * true.
     */
    private boolean moved;
    private PointF start;
    private Matrix startPosition;
    private PointF pivot;
    /**
     * pivot and grabbed are own-space points when scaling; when rotating, pivot is the world
     * centre of the mover's bounds.
     */
    private PointF grabbed;
    private TransformDetectorVector vector;

    public TransformDetector(TransformEnvironment environment, boolean vectorAllowed, boolean freeHand) {
        this.environment = environment;
        this.vectorAllowed = vectorAllowed;
        this.freeHand = freeHand;
    }

    public TransformDetector(TransformEnvironment environment, boolean vectorAllowed) {
        this(environment, vectorAllowed, false);
    }

    public void setNotificator(Tool notificator) {
        this.notificator = notificator;
    }

    public TransformEnvironment getEnvironment() {
        return environment;
    }

    public void setVectorListener(TransformVectorListener vectorListener) {
        this.vectorListener = vectorListener;
    }

    public boolean isVectoring() {
        return mode == Mode.vector;
    }

    public TransformDetectorVector getActorVector() {
        return vector;
    }

    /** World area of the current vector and its path; empty when there is none. */
    public RectF getInvalidVectorArea() {
        if (vector == null)
            return new RectF();
        // The A–B rect is added so the straight segment is covered even when only the start point
        // was recorded.
        RectF r = vector.getFreeHandPath().getBounds();
        r.union(GeometryUtils.rect(vector.getA(), vector.getB()));
        return r;
    }

    /**
     * An up is not a down, so its point is applied as a last move before finish runs on the same
     * event.
     */
    public void detect(DetectorEvent event) {
        PointF p = event.getPointer();
        if (event.isDownOrLongDown())
            start(p);
        else if (mode == Mode.vector)
            vector.add(p);
        else if (mode != Mode.none)
            transform(p);
        if (event.isUpOrCancel())
            finish(event.getAction() == MotionEvent.ACTION_UP);
    }

    private void start(PointF p) {
        Transformable mover = environment.getMover();
        start = p;
        moved = false;
        mode = vectorAllowed ? Mode.vector : Mode.none;
        if (mover != null) {
            TransformableAnchors anchors = new TransformableAnchors(environment.getZoom(), mover, null);
            PointF screen = MatrixUtils.transform(p, environment.getZoom().getWorldOnScreen());
            PointF[] corners = anchors.getCornersOnScreen();
            float tol = environment.getUnzoomedTreshold();
            // Corners are tested in screen px against the tolerance; the index matches the
            // own-corner order, since the screen corners are those same corners mapped.
            int corner = GeometryUtils.findClosest(corners, screen, tol);
            startPosition = mover.getPosition();
            if (corner != -1) {
                mode = Mode.scale;
                PointF[] own = GeometryUtils.getCorners(mover.getAbsoluteBounds());
                grabbed = own[corner];
                // (corner + 2) % 4 is the opposite corner, e.g. grabbing 1 pins 3.
                pivot = own[(corner + 2) % 4];
            } else if (environment.getSettings().isRotation() && anchors.isCloseToRotator(p)) {
                mode = Mode.rotate;
                RectF b = TransformUtils.getBounds(mover);
                pivot = new PointF(b.centerX(), b.centerY());
            } else if (TransformUtils.contains(mover, p) || GeometryUtils.findClosestSide(corners, screen, tol) != -1) {
                mode = Mode.move;
            }
        }
        // Only a down that hit none of the mover's parts starts a vector, replacing the previous
        // one.
        if (mode == Mode.vector)
            vector = new TransformDetectorVector(p, freeHand);
    }

    private void transform(PointF p) {
        Transformable mover = environment.getMover();
        // A first sample still at the down point is ignored, so a tap neither changes the position
        // nor counts as moved.
        if (mover == null || !moved && p.equals(start))
            return;
        Matrix position;
        if (mode == Mode.move) {
            Matrix m = new Matrix();
            m.setTranslate(p.x - start.x, p.y - start.y);
            position = MatrixUtils.concat(startPosition, m);
        } else if (mode == Mode.rotate) {
            // Angle swept round the pivot from the down point to p: pivot (0,0), start (10,0) and
            // p (0,10) give 90 degrees.
            double deg = Math.toDegrees(Math.atan2(p.y - pivot.y, p.x - pivot.x) - Math.atan2(start.y - pivot.y, start.x - pivot.x));
            position = MatrixUtils.concat(startPosition, MatrixUtils.rotation((float) deg, pivot.x, pivot.y));
        } else {
            // Scales in the mover's own space, about the corner opposite the grabbed one.
            PointF q = MatrixUtils.invert(p, startPosition);
            float gx = grabbed.x - pivot.x, gy = grabbed.y - pivot.y;
            // Example with own bounds 0..100, pivot (0,0), grabbed (100,100) and q (150,50): sx
            // 1.5 and sy 0.5. A zero-length side keeps a scale of 1.
            float sx = gx == 0 ? 1 : (q.x - pivot.x) / gx;
            float sy = gy == 0 ? 1 : (q.y - pivot.y) / gy;
            if (environment.getSettings().getType() == TransformationSettings.Type.locked)
                sx = sy = ((q.x - pivot.x) * gx + (q.y - pivot.y) * gy) / (gx * gx + gy * gy);
            Matrix s = new Matrix();
            s.setScale(nonZero(sx), nonZero(sy), pivot.x, pivot.y);
            // The scale comes before the start position, so it acts in own space and follows any
            // rotation.
            position = MatrixUtils.concat(s, startPosition);
        }
        moved = true;
        mover.setPosition(position);
        if (notificator != null)
            notificator.invalidate().all();
    }

    /**
     * Keeps the factor's size at least 0.001 while keeping its sign, so dragging past the pivot
     * mirrors the mover but never flattens it.
     */
    private static float nonZero(float s) {
        return Math.abs(s) < 0.001f ? (s < 0 ? -0.001f : 0.001f) : s;
    }

    private void finish(boolean up) {
        Mode was = mode;
        mode = Mode.none;
        if (was == Mode.vector) {
            // A cancel drops the vector unreported.
            if (up && vectorListener != null)
                vectorListener.onVector(vector.getA(), vector.getB());
        } else if (was != Mode.none && moved && environment.getListener() != null) {
            environment.getListener().onApply();
        }
    }
}
