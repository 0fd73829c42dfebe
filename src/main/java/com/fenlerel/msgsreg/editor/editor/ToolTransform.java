/*
 * Lets the user move, rotate or flip the working layer's data, mask or both, or only the clipped
 * selection region, and then commit or discard the change. resetTarget builds a target from the
 * working layer and the clip region and gives it to the detector's environment as the mover. Each
 * gesture the detector applies, and each flip or rotation, pushes a Version holding the target's
 * position onto a local history. When the tool finishes with pending changes, a dialog picks
 * between apply, revert and staying in the tool. The listener must be set before the tool starts,
 * because onToolStart calls it without a null check.
 */
package com.fenlerel.msgsreg.editor.editor;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgsreg.common.geometry.GeometryUtils;
import com.fenlerel.msgsreg.common.geometry.MatrixUtils;
import com.fenlerel.msgsreg.common.transform.TransformUtils;
import com.fenlerel.msgsreg.common.transform.TransformableAnchors;
import com.fenlerel.msgsreg.common.transform.magnets.TransformDetector;
import com.fenlerel.msgsreg.common.transform.magnets.TransformEnvironment;
import com.fenlerel.msgsreg.common.transform.magnets.TransformationSettings;
import com.fenlerel.msgsreg.common.transform.motion.DetectorEvent;
import com.fenlerel.msgsreg.common.ui.confirm.ConfirmListener;
import com.fenlerel.msgsreg.common.ui.confirm.ConfirmType;
import com.fenlerel.msgsreg.common.ui.confirm.Confirmer;
import com.fenlerel.msgsreg.editor.layers.Layer;
import com.fenlerel.msgsreg.editor.model.HistoryType;
import com.fenlerel.msgsreg.editor.model.Layers;

import java.util.Collections;
import java.util.List;

public class ToolTransform extends Tool
{
	public interface Listener
	{
		public void onStateChanged();
	}
	
	/**
	 * Used both for drawing the anchors and for measuring their invalidation area, so the redrawn
	 * region matches what is painted.
	 */
	public static final TransformableAnchors.Style STYLE = TransformableAnchors.solidCircle.setPrimaryColor(TransformableAnchors.colorBlue);
	
	private TransformationSettings transformationSettings = new TransformationSettings(true, TransformationSettings.Type.unlocked);
	private final TransformDetector detector = new TransformDetector(new TransformEnvironment(transformationSettings), false);
	
	/**
	 * Null when there is no working layer or its transformed bounds are empty; the public actions
	 * do nothing in that case.
	 */
	private Layers.TargetMove target;
	private Layers.TransformType transformType = Layers.TransformType.data;
	
	private Listener listener;
	protected ToolTransform(Editor editor)
	{
		super(R.string.tools_set_transform, editor);
		
		detector.getEnvironment().setZoom(getZoom());
		detector.getEnvironment().setUnzoomedTreshold(GeometryUtils.ICON_SIZE);
		// Every motion the detector applies records a new history version and notifies the
		// listener.
		detector.getEnvironment().setListener(new TransformEnvironment.Listener()
		{
			@Override public void onApply()
			{
				positionChanged();
			}
		});
	}
	
	public void setListener(Listener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void onToolStart()
	{
		// Rebuilds the target on each start, so edits from an earlier session are never carried
		// over.
		resetTarget();
		listener.onStateChanged();
	}
	
	@Override
	public void assertToolEnabled() throws ToolDisabledException
	{
		// The checks run in this order, so a missing layer is reported before visibility, and
		// visibility before the mask.
		Layer selection = getWorkingLayer();
		if (selection == null)
			throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_no_selected_layer);
		if (!selection.isVisible())
			throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_layer_invisible);
		if (transformType == Layers.TransformType.mask && !selection.useMask())
			throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_no_mask_or_disabled);
	}
	
	@Override public boolean shouldStartNow(PointF screenPoint)
	{
		if (target == null)
			return false;
		// Gestures start only when the touch, mapped from screen to world coordinates, falls
		// inside the target.
		PointF worldPoint = MatrixUtils.transform(screenPoint, getZoom().getScreenOnWorld());
		return TransformUtils.contains(target, worldPoint);
	}
	
	@Override protected boolean handleOnWorldEvent(DetectorEvent event)
	{
		// The anchor area is invalidated before and after detection so that both the old and the
		// new anchor positions get redrawn.
		invalidate().onScreen(TransformableAnchors.invalidOnScreen(getZoom(), target, STYLE));
		detector.detect(event);
		invalidate().onScreen(TransformableAnchors.invalidOnScreen(getZoom(), target, STYLE));
		if (event.isUpOrCancel())
			invalidate().all();
		return true;
	}
	
	@Override public void handleTap(PointF pointF)
	{
		List<Layer> flat = getProject().getRoot().getFlatLayers();
		// Reversed so that layers later in the flat list are hit-tested first and win over the
		// earlier ones they overlap.
		Collections.reverse(flat);
		for (Layer layer : flat)
		{
			if (new RectF(layer.getData().getWorldBounds()).contains(pointF.x, pointF.y))
			{
				// Tapping the current working layer keeps the pending transform, and a tap that
				// misses every layer clears the working layer.
				if (!isWorkingLayer(layer))
					setWorkingLayerAndRestart(layer);
				return;
			}
		}
		setWorkingLayerAndRestart(null);
	}
	
	@Override public void prepareForDraw(boolean refreshLayers)
	{
		if (target != null)
			target.refresh();
	}
	
	@Override protected void feedbackOnScreen(Canvas canvas)
	{
		TransformableAnchors.draw(canvas, getZoom(), target, STYLE);
	}
	
	@Override public void onToolFinish(final Tool.ToolFinishListener toolFinishListener)
	{
		// Same condition as isApplyAndCancelEnabled: there is undoable history, or the target
		// needs normalizing.
		if (canUndo() || (target != null && target.needsNormalize()))
		{
			Confirmer.Style style = new Confirmer.Style(R.string.common_ok, R.string.common_no, R.string.common_cancel);
			style.preference = ToolTransform.class.getName();
			// Choosing "always" saves a preference under the class name, which canQuicklyUnlock
			// reads back.
			style.hideAlways = R.string.tool_transform_commit_always;
			Confirmer.confirm(getContext(), R.string.tool_transform_commit_title, R.string.tool_transform_commit_msg, style, new ConfirmListener()
			{
				@Override public void onResult(ConfirmType type)
				{
					switch (type)
					{
						case ok:
							apply();
							toolFinishListener.onToolFinished();
							break;
						case no:
							revert();
							toolFinishListener.onToolFinished();
							break;
						// Cancel leaves the tool running and never calls the finish listener.
						case cancel:
							invalidate().all();
							break;
					}
				}
			});
		}
		else
		{
			setClipper(null); // removes transformed selection path
			toolFinishListener.onToolFinished();
		}
	}
	
	@Override public boolean canQuicklyUnlock()
	{
		return Confirmer.isPreferenceYes(getContext(), ToolTransform.class.getName());
	}
	
	@Override protected boolean isToolLocked()
	{
		// Locked only while there are pending changes and the user has not chosen to always
		// commit.
		return !canQuicklyUnlock() && isApplyAndCancelEnabled();
	}
	
	public boolean isApplyAndCancelEnabled()
	{
		return canUndo() || (target != null && target.needsNormalize());
	}
	
	private void resetTarget()
	{
		Region regionClipperOnly = getRegionClipperOnly();
		Layer selection = getWorkingLayer();
		if (selection == null)
		{
			target = null;
			detector.getEnvironment().setMover(null);
		}
		else if (regionClipperOnly != null)
		{
			// With a clip region, only the clipped area is transformed and transformType is
			// ignored; isTypeEnabled then allows only data.
			target = getLayers().transform(selection, regionClipperOnly);
			detector.getEnvironment().setMover(target);
		}
		else
		{
			if (transformType.usesMask() && !selection.hasMask())
			{
				transformType = Layers.TransformType.data;
				if (listener != null)
					listener.onStateChanged();
			}
			target = getLayers().transform(selection, transformType);
			if (target.getAbsoluteBounds().isEmpty())
				target = null;
			detector.getEnvironment().setMover(target);
		}
		// History is reset after target is assigned, because the Version initializer reads
		// target's current position as the base state.
		setLocalHistory(new LocalHistory(new Version()));
		invalidate().all();
	}
	
	public void apply()
	{
		if (target != null)
		{
			// After committing, the target is rebuilt so that further edits start from the
			// committed state with fresh history.
			target.apply();
			setClipper(null);
			pushHistory(HistoryType.transform);
			resetTarget();
			listener.onStateChanged();
		}
	}
	
	public void revert()
	{
		if (target != null)
		{
			target.revert();
			setLocalHistory(new LocalHistory(new Version()));
			setClipper(null);
			invalidate().all();
			resetTarget();
		}
	}
	
	private void positionChanged()
	{
		// Snapshots the position just applied by the detector, so undo steps back one gesture at a
		// time.
		getLocalHistory().push(new Version());
		listener.onStateChanged();
	}
	
	public TransformationSettings getTransformationSettings()
	{
		return transformationSettings;
	}
	
	public void setTransformType(Layers.TransformType transformType)
	{
		this.transformType = transformType;
		// Restarting with the same layer rebuilds the target for the new type.
		setWorkingLayerAndRestart(getWorkingLayer());
	}
	
	public Layers.TransformType getTransformType()
	{
		return transformType;
	}
	
	public void flip(boolean hor)
	{
		if (target != null)
		{
			RectF bounds = TransformUtils.getBounds(target);
			PointF[] corners = GeometryUtils.getCorners(bounds);
			Matrix motion;
			// Sending each corner of the bounds to its paired corner (0↔1 and 2↔3 for horizontal,
			// 0↔3 and 1↔2 otherwise) mirrors the content inside its own bounds.
			if (hor)
				motion = MatrixUtils.poly2poly(corners, new PointF[]{corners[1], corners[0], corners[3], corners[2]});
			else
				motion = MatrixUtils.poly2poly(corners, new PointF[]{corners[3], corners[2], corners[1], corners[0]});
			applyMotion(motion);
		}
	}
	
	public void rotate(float deg)
	{
		if (target != null)
		{
			RectF bounds = TransformUtils.getBounds(target);
			// Turns by deg around the center of the current bounds, so the content stays in place.
			Matrix rotation = MatrixUtils.rotation(deg, bounds.centerX(), bounds.centerY());
			applyMotion(rotation);
		}
	}
	
	private void applyMotion(Matrix motion)
	{
		// The position is set before the Version is built, so the snapshot captures the new
		// position.
		target.setPosition(MatrixUtils.concat(target.getPosition(), motion));
		getLocalHistory().push(new Version());
		target.refresh();
		listener.onStateChanged();
		invalidate().all();
	}
	
	public boolean isTypeEnabled(Layers.TransformType item)
	{
		// The mask and both types need the layer's mask to be in use, and no type is enabled
		// without a working layer.
		Region regionClipperOnly = getRegionClipperOnly();
		Layer selection = getWorkingLayer();
		if (selection == null)
			return false;
		if (regionClipperOnly != null)
			return item == Layers.TransformType.data;
		switch (item)
		{
			case data:
				return true;
			case mask:
				return selection.useMask();
			case both:
				return selection.useMask();
		}
		return false;
	}
	
	
	private class Version implements LocalHistoryVersion
	{
		/**
		 * Captured when the Version is constructed; an identity matrix stands in when there is no
		 * target.
		 */
		private Matrix position = target == null ? new Matrix() : target.getPosition();
		@Override public void load()
		{
			// Restores the captured position and redraws everything.
			target.setPosition(position);
			target.refresh();
			listener.onStateChanged();
			invalidate().all();
		}
		@Override public void release()
		{
			
		}
	}
	
}
