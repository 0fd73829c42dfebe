/*
 * Paints one stroke from touch samples given in world coordinates. Each sample goes through add,
 * which queues or extends the drawing, returns the area that sample changes and grows the running
 * stroke bounds. update then paints the queued drawing into the target canvas. PainterStroke keeps
 * one growing Path and draws it all on each update. PainterBrush queues oval stamps at a fixed
 * spacing along the path and draws and clears them on each update. A point flagged as first starts
 * a new stretch of path.
 */
package com.fenlerel.msgsreg.editor.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgsreg.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgsreg.common.serialize.SerializablePaint;
import com.fenlerel.msgsreg.common.transform.motion.DetectorEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Turns the touch path of one stroke (world coordinates) into paint: handle returns the area each
 * point dirties, update paints into the target canvas, getExactBounds is the whole stroke.
 */
public abstract class Painter {

    /** A single dab made by a tap. */
    public interface Tap {
        /**
         * The area the dab covers, rounded outward to whole pixels.
         */
        Rect getExactBounds();

        /**
         * Paints the dab by running the painter's update.
         */
        void apply(Canvas canvas);
    }

    /**
     * Union of every area passed to grow; only meaningful once empty is false.
     */
    private final RectF exact = new RectF();
    private boolean empty = true;

    public Rect handle(DetectorEvent event) {
        // A down or long-down event starts a new stretch of path; any other event continues it.
        RectF dirty = add(new TouchPoint(new PointF(event.getX(), event.getY()), null), event.isDownOrLongDown());
        return outRect(dirty);
    }

    public Rect getExactBounds() {
        // Before any paint the result is an empty Rect at 0,0, not a leftover area.
        return outRect(empty ? new RectF() : exact);
    }

    /** Adds a point of the path; returns the world area it changes (null when none). */
    protected abstract RectF add(TouchPoint point, boolean first);

    public abstract void update(Canvas canvas);

    /** A dab where the stroke would start at the point. */
    public Tap handleTap(PointF point) {
        // Adds the point as the start of a stretch, so the tap also joins the painter's path and
        // bounds.
        final RectF bounds = add(new TouchPoint(point, null), true);
        return new Tap() {
            @Override
            public Rect getExactBounds() {
                return outRect(bounds);
            }

            @Override
            public void apply(Canvas canvas) {
                update(canvas);
            }
        };
    }

    protected void grow(RectF area) {
        if (area == null)
            return;
        // The first area replaces the initial zero rect; unioning with it would wrongly pull the
        // bounds out to the origin.
        if (empty)
            exact.set(area);
        else
            exact.union(area);
        empty = false;
    }

    static Rect outRect(RectF area) {
        Rect out = new Rect();
        // roundOut takes floor of left and top and ceiling of right and bottom, so 1.2..3.7
        // becomes 1..4; a null area gives an empty Rect.
        if (area != null)
            area.roundOut(out);
        return out;
    }

    static RectF around(float x, float y, float radius) {
        return new RectF(x - radius, y - radius, x + radius, y + radius);
    }

    /** Strokes a SerializablePaint along the touch path. */
    public static class PainterStroke extends Painter {
        private final Paint paint;
        private final Path path = new Path();
        private final float margin;
        private PointF last;

        public PainterStroke(SerializablePaint serializablePaint) {
            // Copies the paint, so the style changes below do not touch the shared one.
            paint = new Paint(serializablePaint.getPaint());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // Covers half the line width, room for the blur and 2 px of antialiasing: width 10 and
            // blur 2 give 5 + 6 + 2 = 13.
            margin = serializablePaint.getStrokeWidth() / 2 + serializablePaint.getStrokeBlur() * 3 + 2;
        }

        @Override
        protected RectF add(TouchPoint point, boolean first) {
            PointF p = point.getCoord();
            RectF dirty = around(p.x, p.y, margin);
            // A first point, or any point before one, starts a new subpath instead of joining the
            // previous point.
            if (first || last == null) {
                path.moveTo(p.x, p.y);
                // a zero-length segment, so a stroke that never moves still shows a dot
                path.lineTo(p.x + 0.01f, p.y);
            } else {
                // The new segment runs from the last point, so the changed area spans both ends.
                dirty.union(around(last.x, last.y, margin));
                path.lineTo(p.x, p.y);
            }
            last = p;
            grow(dirty);
            return dirty;
        }

        @Override
        public void update(Canvas canvas) {
            // Draws the whole path each time, not only the new segments.
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Stamps an oval round tip (half as high as wide, so angles show) every spacing x size along
     * the path, with the settings' scatter, angle or auto-orientation, jitters and dynamics (a
     * faster stroke, i.e. longer steps between samples, is thinner).
     */
    public static class PainterBrush extends Painter {
        /**
         * One queued dab: its centre, size in pixels, rotation in degrees and alpha from 0 to 255.
         */
        private static class Stamp {
            float x, y, size, degrees;
            int alpha;
        }

        private final SerializableBrushSettings settings;
        private final int color;
        private final float width;
        /**
         * Fixed seed: the same samples fed to a new painter give the same jitter and scatter.
         */
        private final Random random = new Random(7);
        private final List<Stamp> pending = new ArrayList<Stamp>();
        private PointF last;
        private float travelled;
        private float dynamic = 1;

        public PainterBrush(SerializableBrushSettings settings, int color, float width) {
            // Missing settings fall back to default settings.
            this.settings = settings != null ? settings : new SerializableBrushSettings();
            this.color = color;
            // At least 1 px wide.
            this.width = Math.max(1, width);
        }

        private float step() {
            // Distance between stamps: spacing × width, with spacing at least 0.05 and the result
            // at least 1 px. Width 10 and spacing 0.25 give 2.5 px.
            return Math.max(1, Math.max(0.05f, settings.getSpacing()) * width);
        }

        @Override
        protected RectF add(TouchPoint point, boolean first) {
            PointF p = point.getCoord();
            RectF dirty = null;
            if (first || last == null) {
                last = p;
                // travelled is the distance walked since the last stamp; a new stretch starts with
                // a stamp right at its first point.
                travelled = 0;
                return stamp(p.x, p.y, 0);
            }
            float dx = p.x - last.x, dy = p.y - last.y;
            float length = (float) Math.hypot(dx, dy);
            // A repeated point adds nothing and leaves the speed smoothing unchanged.
            if (length == 0)
                return null;
            if (settings.getDynamics()) {
                // A longer step between samples means a faster stroke and a thinner line, kept
                // within 0.3..1. Width 10 and a 10 px step give 1.2 - 0.5 = 0.7.
                float target = Math.max(0.3f, Math.min(1f, 1.2f - length / (2 * width)));
                // Smoothed, so the size changes gradually: from 1 toward a target of 0.7 it
                // becomes 0.7 + 0.21 = 0.91.
                dynamic = dynamic * 0.7f + target * 0.3f;
            }
            float direction = (float) Math.toDegrees(Math.atan2(dy, dx));
            float step = step();
            // The first stamp on this segment falls where the previous stamp plus one step lands.
            float at = step - travelled;
            while (at <= length) {
                RectF area = stamp(last.x + dx * at / length, last.y + dy * at / length, direction);
                if (dirty == null)
                    dirty = area;
                else
                    dirty.union(area);
                at += step;
            }
            // Carries the leftover distance forward. With step 2.5, a 6 px segment gets stamps at
            // 2.5 and 5 and leaves travelled 1; a following 4 px segment then starts at 1.5 and
            // stamps at 1.5 and 4.
            travelled = length - (at - step);
            last = p;
            return dirty;
        }

        private RectF stamp(float x, float y, float direction) {
            Stamp s = new Stamp();
            // Moves the stamp by up to scatter × width / 2 in a random direction.
            float scatter = settings.getScatter() * width / 2 * random.nextFloat();
            double towards = random.nextFloat() * Math.PI * 2;
            s.x = x + (float) (Math.cos(towards) * scatter);
            s.y = y + (float) (Math.sin(towards) * scatter);
            // Size varies by up to half the size jitter either way; width 10, dynamic 1 and jitter
            // 0.4 give 8 to 12, never below 1.
            s.size = Math.max(1, width * dynamic * (1 + settings.getSizeJitter() * (random.nextFloat() * 2 - 1) / 2));
            float angle = settings.getAngle() + settings.getAngleJitter() * (random.nextFloat() * 2 - 1);
            // The angle settings are in radians and converted here; with auto-orient on, the
            // stroke direction in degrees is added.
            s.degrees = (float) Math.toDegrees(angle) + (settings.getAutoOrient() ? direction : 0);
            // Alpha drops by a random part, up to the opacity jitter capped at 1, of the colour's
            // own alpha.
            s.alpha = (int) (Color.alpha(color) * (1 - Math.min(1, settings.getOpacityJitter()) * random.nextFloat()));
            pending.add(s);
            // The oval is size wide and half as high, so half the size covers it at any rotation;
            // 1 px more allows for antialiasing.
            RectF area = around(s.x, s.y, s.size / 2 + 1);
            grow(area);
            return area;
        }

        @Override
        public void update(Canvas canvas) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            // Each stamp is drawn centred at its point and rotated, as an oval size wide by size/2
            // high.
            for (Stamp s : pending) {
                paint.setAlpha(s.alpha);
                canvas.save();
                canvas.translate(s.x, s.y);
                canvas.rotate(s.degrees);
                canvas.drawOval(new RectF(-s.size / 2, -s.size / 4, s.size / 2, s.size / 4), paint);
                canvas.restore();
            }
            // Cleared after drawing, so each stamp is painted into the target only once and the
            // canvas must keep what was painted.
            pending.clear();
        }
    }
}
