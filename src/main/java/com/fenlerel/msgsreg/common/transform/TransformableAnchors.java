/*
 * Computes the on-screen handles of a Transformable and draws them in two looks. The transform
 * look has the outline, a stalk up to the rotator, and handles on the corners and the rotator. The
 * crop look has the outline, a thirds grid, and handles on the corners and the side middles. Each
 * static call builds a fresh instance from the current world-to-screen matrix and placement, so
 * nothing is cached between frames. The invalid methods return the screen area each look covers,
 * and isCloseToRotator hit-tests touches given in world coordinates.
 */
package com.fenlerel.msgsreg.common.transform;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgsreg.common.geometry.GeometryUtils;
import com.fenlerel.msgsreg.common.geometry.MatrixUtils;
import com.fenlerel.msgsreg.editor.editor.Zoom;

/**
 * The handles of a Transformable on screen: its four corners (top-left first, clockwise) and a
 * rotator above the middle of the top side.
 */
public class TransformableAnchors {

    public static final int colorBlue = 0xff2196f3;
    /**
     * Black dashed outline with square handles.
     */
    public static final Style dashRect = new Style(Color.BLACK, true, false);
    /**
     * Black solid outline with round handles.
     */
    public static final Style solidCircle = new Style(Color.BLACK, false, true);

    /**
     * Screen-px gap between the middle of the top side and the rotator handle.
     */
    private static final float ROTATOR_DISTANCE = GeometryUtils.ICON_SIZE * 1.5f;

    /**
     * Kept so isCloseToRotator can map world touches into the same screen space as the corners and
     * rotator.
     */
    private final Matrix worldOnScreen;
    private final PointF[] corners;
    private final PointF rotator;

    /**
     * Takes the zoom's current matrix, so the handles are screen points that go stale when the
     * zoom or the position changes.
     */
    public TransformableAnchors(Zoom zoom, Transformable t, Style style) {
        this(zoom.getWorldOnScreen(), t);
    }

    private TransformableAnchors(Matrix worldOnScreen, Transformable t) {
        this.worldOnScreen = worldOnScreen;
        // The own-bounds corners are placed by the position and then mapped to screen, so corners
        // holds screen px in the order getCorners gives.
        corners = MatrixUtils.transform(GeometryUtils.getCorners(t.getAbsoluteBounds()),
                MatrixUtils.concat(t.getPosition(), worldOnScreen));
        PointF top = mid(corners[0], corners[1]);
        PointF bottom = mid(corners[3], corners[2]);
        // The rotator lies along the unit vector from the bottom side's middle to the top side's
        // middle, so it turns with the shape. For a zero-height shape len is 0 and the direction
        // falls back to (0, -1), straight up on screen. Example: top (50,0) and bottom (50,100)
        // give len 100 and direction (0,-1).
        float len = GeometryUtils.distance(top, bottom);
        float dx = len == 0 ? 0 : (top.x - bottom.x) / len;
        float dy = len == 0 ? -1 : (top.y - bottom.y) / len;
        rotator = new PointF(top.x + dx * ROTATOR_DISTANCE, top.y + dy * ROTATOR_DISTANCE);
    }

    private static PointF mid(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    public PointF[] getCornersOnScreen() {
        // Mapping through an identity matrix returns fresh points, so callers can't alter the
        // stored corners.
        return MatrixUtils.transform(corners, new Matrix());
    }

    /**
     * The world point is mapped to screen first; it counts as close within one icon size of the
     * rotator.
     */
    public boolean isCloseToRotator(PointF world) {
        return GeometryUtils.distance(MatrixUtils.transform(world, worldOnScreen), rotator) <= GeometryUtils.ICON_SIZE;
    }

    private Path outline() {
        Path path = new Path();
        path.moveTo(corners[0].x, corners[0].y);
        for (int i = 1; i < 4; i++)
            path.lineTo(corners[i].x, corners[i].y);
        path.close();
        return path;
    }

    private Rect invalid(boolean withRotator) {
        // Seeded at the first corner rather than at 0,0, so the origin isn't pulled into the box.
        RectF r = new RectF(corners[0].x, corners[0].y, corners[0].x, corners[0].y);
        for (PointF p : corners)
            r.union(p.x, p.y);
        if (withRotator)
            r.union(rotator.x, rotator.y);
        // Grown by one icon size each way so the handles (radius a quarter icon) and the strokes
        // fit; toOutRect rounds outward to whole pixels.
        return GeometryUtils.toOutRect(GeometryUtils.expand(r, GeometryUtils.ICON_SIZE, GeometryUtils.ICON_SIZE));
    }

    /**
     * A null transformable draws nothing. Handles go last so they cover the outline and the stalk.
     */
    public static void draw(Canvas canvas, Zoom zoom, Transformable t, Style style) {
        if (t == null)
            return;
        TransformableAnchors ta = new TransformableAnchors(zoom.getWorldOnScreen(), t);
        Paint paint = style.buildStrokePaint();
        canvas.drawPath(ta.outline(), paint);
        PointF top = mid(ta.corners[0], ta.corners[1]);
        canvas.drawLine(top.x, top.y, ta.rotator.x, ta.rotator.y, paint);
        for (PointF p : ta.corners)
            style.drawControlPoint(canvas, p);
        style.drawControlPoint(canvas, ta.rotator);
    }

    public static Rect invalidOnScreen(Zoom zoom, Transformable t, Style style) {
        return invalidOnScreen(zoom.getWorldOnScreen(), t, style);
    }

    public static Rect invalidOnScreen(Matrix worldOnScreen, Transformable t, Style style) {
        // invalid(true) includes the rotator that draw paints; a null transformable gives an empty
        // rect.
        return t == null ? new Rect() : new TransformableAnchors(worldOnScreen, t).invalid(true);
    }

    public static Rect invalidCropStyle(Matrix worldOnScreen, Transformable t, Style style) {
        // The crop look has no rotator, so it is left out of the area.
        return t == null ? new Rect() : new TransformableAnchors(worldOnScreen, t).invalid(false);
    }

    /** Outline, rule-of-thirds lines, and handles on the corners and the middles of the sides. */
    public static void drawCropStyle(Canvas canvas, Matrix worldOnScreen, Transformable t, Style style) {
        if (t == null)
            return;
        TransformableAnchors ta = new TransformableAnchors(worldOnScreen, t);
        PointF[] c = ta.corners;
        Paint paint = style.buildStrokePaint();
        canvas.drawPath(ta.outline(), paint);
        // The grid copies the outline paint, dash included, at half its stroke width.
        Paint thin = new Paint(paint);
        thin.setStrokeWidth(paint.getStrokeWidth() / 2);
        // f is 1/3 and then 2/3. The first line joins the points at f along the top and bottom
        // sides, the second those along the left and right sides, so the grid follows a rotated
        // quad.
        for (int i = 1; i < 3; i++) {
            float f = i / 3f;
            canvas.drawLine(lerp(c[0].x, c[1].x, f), lerp(c[0].y, c[1].y, f), lerp(c[3].x, c[2].x, f), lerp(c[3].y, c[2].y, f), thin);
            canvas.drawLine(lerp(c[0].x, c[3].x, f), lerp(c[0].y, c[3].y, f), lerp(c[1].x, c[2].x, f), lerp(c[1].y, c[2].y, f), thin);
        }
        // Corner i, then the middle of the side from corner i to i + 1; % 4 closes the last side
        // back to corner 0.
        for (int i = 0; i < 4; i++) {
            style.drawControlPoint(canvas, c[i]);
            style.drawControlPoint(canvas, mid(c[i], c[(i + 1) % 4]));
        }
    }

    /**
     * f = 0 gives a and 1 gives b; for example a 0, b 90, f 1/3 gives 30.
     */
    private static float lerp(float a, float b, float f) {
        return a + (b - a) * f;
    }

    /** Colour and look of the handles; the shared instances are copied by setPrimaryColor. */
    public static class Style {
        private final int primaryColor;
        /**
         * dashed puts a 4dp-on, 4dp-off pattern on the outline; circle picks round rather than
         * square handles.
         */
        private final boolean dashed;
        private final boolean circle;

        public Style(int primaryColor, boolean dashed, boolean circle) {
            this.primaryColor = primaryColor;
            this.dashed = dashed;
            this.circle = circle;
        }

        /**
         * Returns a new Style and leaves this one as it was, so shared constants like dashRect
         * stay fixed.
         */
        public Style setPrimaryColor(int color) {
            return new Style(color, dashed, circle);
        }

        public Paint buildStrokePaint() {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(primaryColor);
            paint.setStrokeWidth(GeometryUtils.dpToPx(1.5f));
            if (dashed)
                paint.setPathEffect(new DashPathEffect(new float[]{GeometryUtils.dpToPx(4f), GeometryUtils.dpToPx(4f)}, 0));
            return paint;
        }

        public void drawControlPoint(Canvas canvas, PointF p) {
            // The white fill is drawn first so the handle stays visible over any content.
            float r = GeometryUtils.ICON_SIZE / 4;
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setColor(Color.WHITE);
            Paint stroke = buildStrokePaint();
            // Handles get a solid edge even in a dashed style.
            stroke.setPathEffect(null);
            if (circle) {
                canvas.drawCircle(p.x, p.y, r, fill);
                canvas.drawCircle(p.x, p.y, r, stroke);
            } else {
                canvas.drawRect(p.x - r, p.y - r, p.x + r, p.y + r, fill);
                canvas.drawRect(p.x - r, p.y - r, p.x + r, p.y + r, stroke);
            }
        }
    }
}
