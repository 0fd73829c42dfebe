/*
 * Picks a color from the rendered image. onToolStart draws every layer into a bitmap of project
 * size, and later lookups read pixels from it. Dragging on screen moves a ring preview that is
 * filled with the color under the finger, mapped into world coordinates, and reports that color on
 * release. A tap reports the pixel under it, or onNothingSelected when it falls outside the
 * project. Points outside the project keep the last color.
 */
package com.fenlerel.msgsreg.editor.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgsreg.common.draw.DrawUtils;
import com.fenlerel.msgsreg.common.geometry.GeometryUtils;
import com.fenlerel.msgsreg.common.geometry.MatrixUtils;
import com.fenlerel.msgsreg.common.serialize.SerializablePaint;
import com.fenlerel.msgsreg.common.transform.motion.DetectorEvent;

public class ToolColorPicker extends Tool {

    private Listener listener;

    /**
     * Snapshot made once per tool start; edits made after that do not show in picked colors.
     */
    private Bitmap util;

    private final float radius = GeometryUtils.dpToPx(128); //128dp

    /**
     * Screen position of the preview ring, starting at the origin before the first event.
     */
    private PointF pointF = new PointF();

    /**
     * Last color read inside the project; 0 until then.
     */
    private int color;

    protected ToolColorPicker(Editor editor, Listener listener) {
        super(R.string.tools_set_colorpicker, editor);

        this.listener = listener;
    }

    @Override
    public void onToolStart() {
        // Drawn into its own bitmap: merge() reuses the util layer that a tool's pending edit holds.
        util = Bitmap.createBitmap(getProject().getWidth(), getProject().getHeight(), Bitmap.Config.ARGB_8888);
        getLayers().draw(new Canvas(util));
    }

    @Override
    protected boolean handleOnScreenEvent(DetectorEvent event) {
        // The old ring area is repainted before moving, and the stroke width is added so its
        // outline is covered too.
        invalidate().onScreen(pointF, radius + DrawUtils.getInvertPaint().getStrokeWidth());

        pointF = new PointF(event.getX(), event.getY());
        invalidate().onScreen(pointF, radius + DrawUtils.getInvertPaint().getStrokeWidth());

        // Screen events are mapped to world space because the bitmap is in project pixels.
        PointF worldPos = MatrixUtils.transform(pointF, getZoom().getScreenOnWorld());
        boolean inside = new RectF(getProject().getProjectBounds()).contains(worldPos.x, worldPos.y);
        // Outside the project the previous color stays, so dragging off the edge does not change
        // the result.
        color = inside ? util.getPixel((int) worldPos.x, (int) worldPos.y) : color;

        if (event.isUpOrCancel()) {
            // Clears the ring preview before reporting the final color.
            invalidate().all();
            listener.onSelected(color);
        }

        return true;
    }

    @Override
    protected void handleTap(PointF worldPos) {
        boolean inside = new RectF(getProject().getProjectBounds()).contains(worldPos.x, worldPos.y);
        if (inside)
            listener.onSelected(util.getPixel((int) worldPos.x, (int) worldPos.y));
        else
            listener.onNothingSelected();
    }

    @Override
    public void feedbackOnScreen(Canvas canvas) {
        // A color of 0, which is also the starting value, draws no preview.
        if (pointF == null || color == 0)
            return;

        Path pickRange = new Path();

        pickRange.addCircle(pointF.x, pointF.y, radius, Path.Direction.CW);
        // With EVEN_ODD fill the two circles form a ring between 2/3 of the radius and the radius:
        // about 85 to 128 dp.
        pickRange.addCircle(pointF.x, pointF.y, radius * 2F/3F, Path.Direction.CW);
        pickRange.setFillType(Path.FillType.EVEN_ODD);

        SerializablePaint paint = SerializablePaint.fill(color);

        Paint invPaint = new Paint(DrawUtils.getInvertPaint());
        // 5 dp dashes and gaps in the inverting paint keep the ring's edge visible on any
        // background.
        invPaint.setPathEffect(new DashPathEffect(new float[] {GeometryUtils.dpToPx(5), GeometryUtils.dpToPx(5)}, 0));

        canvas.drawPath(pickRange, paint.getPaint());
        canvas.drawPath(pickRange, invPaint);
    }

    public interface Listener {
        void onSelected(int color);
        void onNothingSelected();
    }
}
