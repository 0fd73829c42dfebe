/*
 * Shows a sample of either a full brush or a plain stroke, in colors read from XML attributes.
 * setBrush makes the brush draw its own preview, while setStroke clears the brush and draws a
 * curved stroke with the given opacity and blur. At zero opacity the stroke shape is filled with
 * the background grid paint instead of the color.
 */
package com.fenlerel.msgsreg.editor.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.draw.DrawUtils;
import com.fenlerel.msgsreg.common.geometry.GeometryUtils;
import com.fenlerel.msgsreg.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgsreg.common.serialize.SerializablePaint;
import com.fenlerel.msgsreg.editor.brushes.Brush;
import com.fenlerel.msgsreg.editor.settings.BrushManager;

public class BrushPreview extends View
{
	private final int backColor;
	private int brushColor;
	private SerializableBrushSettings brush;
	private int opacity;
	private int blur;
	
	public BrushPreview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BrushPreview);
		backColor = typedArray.getColor(R.styleable.BrushPreview_backColor, 0);
		brushColor = typedArray.getColor(R.styleable.BrushPreview_brushColor, 1);
		typedArray.recycle();
		brush = null;
	}
	
	public void setBrush(SerializableBrushSettings brush)
	{
		this.brush = brush;
		invalidate();
	}
	
	public void setStroke(int opacity, int blur)
	{
		brush = null;
		this.opacity = opacity;
		this.blur = blur;
		invalidate();
	}
	
	@Override protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(backColor);
		if (brush != null)
		{
			Brush brushObj = BrushManager.createBrushObject(brush);
			// The size passed to the brush preview is a fifth of the smaller side, e.g. 20 for a
			// 300×100 view.
			brushObj.preview(canvas, new Rect(0, 0, getWidth(), getHeight()), Math.min(getWidth(), getHeight()) / 5, brushColor);
		}
		else if (opacity == 0)
		{
			// The stroke width and the path inset are both a sixth of the height.
			Path path = buildPath(new Rect(0, 0, getWidth(), getHeight()), getHeight() / 6);
			Paint backPaint = DrawUtils.getBackgroundGridPaint(GeometryUtils.dpToPx(3f));
			backPaint.setStyle(Paint.Style.STROKE);
			backPaint.setStrokeCap(Paint.Cap.ROUND);
			backPaint.setStrokeJoin(Paint.Join.ROUND);
			backPaint.setStrokeWidth(getHeight() / 6);
			// SRC replaces the pixels under the stroke rather than blending them with the
			// background color.
			backPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			canvas.drawPath(path, backPaint);
		}
		else
		{
			Path path = buildPath(new Rect(0, 0, getWidth(), getHeight()), getHeight() / 6);
			Paint paint = SerializablePaint.stroke(brushColor, getHeight() / 6, blur).getPaint();
			// Set after the paint is built, so opacity overrides the alpha of brushColor.
			paint.setAlpha(opacity);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			canvas.drawPath(path, paint);
		}
	}
	
	public static Path buildPath(Rect rect, int size)
	{
		Path path = new Path();
		// Four zigzag points inset by size. For a 300×120 rect with size 20 they are (20,100),
		// (100,20), (200,100) and (280,20).
		Point[] pts = new Point[]{
				new Point(rect.left + size, rect.bottom - size),
				new Point(rect.left + rect.width() / 3, rect.top + size),
				new Point(rect.left + rect.width() * 2 / 3, rect.bottom - size),
				new Point(rect.right - size, rect.top + size)};
		path.moveTo(rect.left + size, rect.bottom - size);
		for (int i = 1; i < 3; i++)
		{
			// The curves use pts[1] and pts[2] as control points and end at the midpoints (150,60)
			// and (240,60) in that example, so the joins are smooth; a straight line then reaches
			// pts[3].
			Point mid = new Point((pts[i].x + pts[i + 1].x) / 2, (pts[i].y + pts[i + 1].y) / 2);
			path.quadTo(pts[i].x, pts[i].y, mid.x, mid.y);
		}
		path.lineTo(pts[3].x, pts[3].y);
		return path;
	}
	
	public void setColor(int color)
	{
		// Does not invalidate, so the new color shows on the next redraw.
		this.brushColor = color;
	}
}
