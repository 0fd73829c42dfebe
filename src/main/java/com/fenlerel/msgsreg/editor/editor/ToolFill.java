/*
 * Previews a solid color fill over part of the working layer and commits it on request.
 * onToolStart uses the fill type set beforehand to compute the clipping region and open an edit
 * target on the layer. prepareForDraw then paints the current color through that region on each
 * draw. apply writes the target back and pushes a fill entry to the project history. onToolFinish
 * clears target, type and region, so setFillType must be called again before the next start.
 */
package com.fenlerel.msgsreg.editor.editor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgsreg.common.serialize.SerializablePaint;
import com.fenlerel.msgsreg.editor.layers.Layer;
import com.fenlerel.msgsreg.editor.model.HistoryType;
import com.fenlerel.msgsreg.editor.model.Layers;

public class ToolFill
		extends Tool
{

	public static enum FillType
	{
		layer,
		clipper
	}

	public interface Listener
	{
		public void onFillColorChanged(int color);

		public void onCloseRequested();
	}

	private int color = Color.BLACK;
	private Region clipping;
	private FillType fillType;
	private Layers.TargetDraw target;
	private Listener listener;

	protected ToolFill(Editor editor)
	{
		super(R.string.tools_set_fill, editor);
	}

	public void setFillType(FillType fillType)
	{
		this.fillType = fillType;
	}

	/**
	 * For clipper the region is the clipper-or-project shape limited to the project bounds; for
	 * layer it is the layer's world bounds, falling back to the whole project when those bounds
	 * are empty.
	 */
	public Region calculateRegion(FillType fillType, Layer layer)
	{
		Region region = null;
		switch (fillType)
		{
			case clipper:
				region = getClipperOrProjectBounds().getRegion(getProject().getProjectBounds());
				break;
			case layer:
				Rect bounds = layer.getData().getWorldBounds();
				region = bounds.isEmpty() ? new Region(getProject().getProjectBounds()) : new Region(bounds);
				break;
		}
		return region;
	}

	@Override
	public void onToolStart()
	{
		setLocalHistory(new LocalHistory(new Version()));
		// With no fill type, target and clipping stay null (their initial value, and what
		// onToolFinish sets), so nothing is drawn or applied.
		if (fillType != null)
		{
			Layer layer = getWorkingLayer();
			if (layer != null)
			{
				clipping = calculateRegion(fillType, layer);
				target = getLayers().editData(layer);
			} else
			{
				clipping = null;
				target = null;
			}
		}
	}

	@Override
	public void onToolFinish(ToolFinishListener listener)
	{
		target = null;
		fillType = null;
		clipping = null;
		listener.onToolFinished();
	}

	@Override
	public void prepareForDraw(boolean refreshLayers)
	{
		if (target != null)
		{
			// The canvas covers the region's bounding box and is clipped to the region, so
			// drawPaint fills only the region.
			Canvas canvas = target.getCanvas(clipping.getBounds(), clipping, true);
			canvas.drawPaint(SerializablePaint.fill(color).getPaint());
		}
	}

	public int getColor()
	{
		return color;
	}

	public void setColor(int color, boolean writeHistory)
	{
		if (target != null)
		{
			this.color = color;
			// Only history-writing calls add a version; other calls just change the preview, so
			// undo returns to the last recorded color.
			if (writeHistory)
			{
				invalidate().all();
				getLocalHistory().push(new Version());
			}
			invalidate().onWorld(clipping);
		}
	}

	public void apply()
	{
		if (target != null)
		{
			target.apply(clipping.getBounds(), true);
			// After the commit the local history restarts from the committed color.
			setLocalHistory(new LocalHistory(new Version()));
			pushHistory(HistoryType.fill);
			invalidate().all();
		}
	}

	@Override
	protected void handleTap(PointF world)
	{
		listener.onCloseRequested();
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	private class Version
			implements LocalHistoryVersion
	{
		/**
		 * Captures the color current when the version is created; load restores it, notifies the
		 * listener if one is set and redraws everything.
		 */
		private int copy = color;

		@Override
		public void load()
		{
			color = copy;
			if (listener != null)
			{
				listener.onFillColorChanged(color);
			}
			invalidate().all();
		}

		@Override
		public void release()
		{
			// trivial case
		}
	}

}
