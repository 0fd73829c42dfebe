/*
 * Paints freehand strokes, taps, erasing or mask edits into a layer, chosen by type. A down event
 * picks or creates the target layer and builds a Painter, a draw target and a clip region. Move
 * events add dirty rectangles, and prepareForDraw hands the painter a canvas for only that area.
 * Up or cancel commits the target and clears the per-stroke fields. History pushes go through
 * HistoryHandler, which merges strokes made within 500 ms into one entry but records at once when
 * a new layer was created.
 */
package com.fenlerel.msgsreg.editor.editor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.widget.Toast;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgsreg.common.geometry.RectBuilder;
import com.fenlerel.msgsreg.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgsreg.common.serialize.SerializablePaint;
import com.fenlerel.msgsreg.common.transform.motion.DetectorEvent;
import com.fenlerel.msgsreg.editor.brushes.Painter;
import com.fenlerel.msgsreg.editor.layers.Group;
import com.fenlerel.msgsreg.editor.layers.Layer;
import com.fenlerel.msgsreg.editor.layers.Mask;
import com.fenlerel.msgsreg.editor.layers.Pixels;
import com.fenlerel.msgsreg.editor.model.HistoryType;
import com.fenlerel.msgsreg.editor.model.Layers;

public class ToolDraw extends Tool {

	public enum Type {
		simple (true), erase (true), brush (false), mask (true);

		/**
		 * Passed to the draw target when it builds a canvas; true for every type except brush.
		 */
		boolean redrawCanvas;

		Type (boolean redrawCanvas) {
			this.redrawCanvas = redrawCanvas;
		}
	};

	private Type type = Type.simple;

	private SerializableBrushSettings brushSettings;
	//eraseImage used while type == Type.erase
	private SerializablePaint eraseImage = SerializablePaint.stroke (Color.argb (0xFF, 0, 0, 0), 20, 0, PorterDuff.Mode.DST_OUT);
	//brushImage used while type == Type.simple
	private SerializablePaint brushImage = SerializablePaint.stroke (Color.BLACK, 20);
	/**
	 * Fully transparent colour with SRC, which writes that value into the mask instead of blending
	 * it.
	 */
	private SerializablePaint brushMask = SerializablePaint.stroke (Color.argb (0x00, 0, 0, 0), 20, 0, PorterDuff.Mode.SRC);

	//transient
	private Layer workingLayer;
	private Painter painter;
	private Region clipper;
	/**
	 * Accumulates dirty rectangles since the last frame, starting from the layer's world bounds.
	 */
	private RectBuilder invalidOnUtil;
	private Layers.TargetDraw target;

	/**
	 * True when findDrawableLayer created a layer for this stroke, so history is flushed at once.
	 */
	private boolean layerIsNew = false;

	private HistoryHandler historyHandler = new HistoryHandler ();

	protected ToolDraw (Editor editor) {
		super (R.string.tools_set_draw, editor);
	}

	@Override
	protected void cleanPendingTasks () {
		historyHandler.flush ();
	}

	@Override
	public void onToolStart () {
	}

	/**
	 * The layer must be visible. Mask mode also needs a selected layer, and any existing mask on
	 * it must be enabled.
	 */
	@Override
	public void assertToolEnabled () throws ToolDisabledException {
		Layer selection = getWorkingLayer ();
		if (selection != null && !selection.isVisible ())
			throw new ToolDisabledException (getContext (), R.string.tool_disabled_err_layer_invisible);
		if (getType () == Type.mask && selection == null)
			throw new ToolDisabledException (getContext (), R.string.tool_disabled_err_no_selected_layer);
		if (selection != null && getType () == Type.mask && selection.getMask () != null && !selection.useMask ())
			throw new ToolDisabledException (getContext (), R.string.tool_disabled_err_mask_disabled);
	}

	@Override
	protected boolean handleOnWorldEvent (DetectorEvent event) {
		if (event.isDownOrLongDown ()) {
			// Cancels a pending delayed push, so a stroke started within 500 ms of the last one
			// joins the same history entry.
			historyHandler.suspend ();
			workingLayer = findDrawableLayer ();
			if (workingLayer != null) {
				painter = buildPainter ();
				invalidOnUtil = new RectBuilder (workingLayer.getData ().getWorldBounds ());
				target = buildTarget ();
				clipper = getClippingRegion ();
			}
		}

		if (painter != null) {
			// Batched intermediate points are replayed first, so the stroke keeps every sampled
			// position.
			if (event.getHistory () != null) {
				for (DetectorEvent history : event.getHistory ()) {
					Rect dirty = painter.handle (history);
					invalidOnUtil.add (dirty);
					invalidate ().onWorld (dirty);
				}
			}

			Rect dirty = painter.handle (event);
			invalidOnUtil.add (dirty);
			invalidate ().onWorld (dirty);

			if (event.isUpOrCancel ()) {
				// With no layer found, the stroke ends without committing anything.
				if (workingLayer == null)
					return false;

				//lock copy to avoid changes
				Layer layer = workingLayer;
				Layers.TargetDraw lockedTarget = target;
				{
					// Erasing commits with false as the second argument, and every other type with
					// true.
					lockedTarget.apply (painter.getExactBounds (), type != Type.erase);
					target = null;
					painter = null;
					workingLayer = null;
				}
				invalidate ().all ();
				// Re-selects the layer, which may have been created for this stroke.
				setWorkingLayer (layer);

				if (layerIsNew) {
					historyHandler.post ();
					historyHandler.flush ();
				} else {
					historyHandler.post ();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void prepareForDraw (boolean refreshLayers) {
		if (refreshLayers) {
			if (painter != null && target != null && invalidOnUtil != null)
				painter.update (target.getCanvas (invalidOnUtil.getRect (), clipper, getType ().redrawCanvas));
			if (invalidOnUtil != null)
				invalidOnUtil.reset ();
		}
	}

	@Override
	protected void feedbackOnWorld (Canvas canvas) {
		//do nothing
	}

	@Override
	public void onToolFinish (ToolFinishListener listener) {
		historyHandler.flush ();
		listener.onToolFinished ();
	}

	/**
	 * Same layer, painter and history flow as a stroke, but a single tap may produce no mark, in
	 * which case nothing is applied. If the tool is disabled, the reason is shown as a toast and
	 * nothing changes.
	 */
	@Override
	protected void handleTap (PointF pos) {
		try {
			assertToolEnabled ();
		} catch (final ToolDisabledException e) {
			post (new Runnable () {
				@Override
				public void run () {
					Toast.makeText (getContext (), e.getMessage (), Toast.LENGTH_LONG).show ();
				}
			});
			return;
		}
		historyHandler.suspend ();
		workingLayer = findDrawableLayer ();
		painter = buildPainter ();
		target = buildTarget ();
		clipper = getClippingRegion ();
		Painter.Tap tap = painter.handleTap (pos);
		if (tap != null) {
			Rect bounds = tap.getExactBounds ();
			tap.apply (target.getCanvas (bounds, clipper, getType ().redrawCanvas));
			target.apply (bounds, type != Type.erase);
		}

		//lock copy to avoid changes
		Layer layer = workingLayer;
		{
			target = null;
			painter = null;
			workingLayer = null;
		}
		invalidate ().all ();
		setWorkingLayer (layer);

		if (layerIsNew) {
			historyHandler.post ();
			historyHandler.flush ();
		} else {
			historyHandler.post ();
		}
	}

	/**
	 * Mask mode edits the layer's mask; every other type edits its pixel data.
	 */
	private Layers.TargetDraw buildTarget () {
		Layers.TargetDraw target;
		switch (getType ()) {
			case mask:
				target = getLayers ().editMask (workingLayer);
				break;
			case erase:
				target = getLayers ().editData (workingLayer);
				break;
			case brush:
				target = getLayers ().editData (workingLayer);
				break;
			case simple:
				target = getLayers ().editData (workingLayer);
				break;
			default:
				target = getLayers ().editData (workingLayer);
				break;
		}
		return target;
	}

	/**
	 * Brush mode takes its colour and width from brushImage; the other types use their own stored
	 * paints.
	 */
	private Painter buildPainter () {
		Painter painter;
		switch (getType ()) {
			case mask:
				if (workingLayer.getMask ().getType () == Mask.Type.revealing)
					//revealing masks are painted with the inverted alpha
					painter = new Painter.PainterStroke (getBrushMask ().invertAlpha ());
				else
					painter = new Painter.PainterStroke (getBrushMask ());
				break;
			case erase:
				painter = new Painter.PainterStroke (getEraseImage ());
				break;
			case brush:
				painter = new Painter.PainterBrush (getBrushSettings (), getBrushColor (), getStrokeWidth ());
				break;
			case simple:
				painter = new Painter.PainterStroke (getBrushImage ());
				break;
			default:
				painter = new Painter.PainterBrush (getBrushSettings (), getBrushColor (), getStrokeWidth ());
				break;
		}
		return painter;
	}

	/**
	 * In mask mode, a layer without a mask gets an enabled revealing mask. Otherwise, with no
	 * selected layer a new pixel layer is added to the context group and selected. A selected
	 * layer whose data has no pixels gets a new layer inserted just above it, and a pixel layer is
	 * drawn on directly.
	 */
	private Layer findDrawableLayer () {
		Layer working = getWorkingLayer ();
		Layer result;
		if (getType () == Type.mask) {
			if (working == null)
				result = null;
			else {
				if (working.getMask () == null) {
					working.setMask (new Mask (Mask.Type.revealing));
					working.setMaskEnabled (true);
				}
				result = working;
			}
		} else {
			Layer toDraw = new Layer (getProject ().createImageName (), new Pixels ());
			if (working == null) {
				Group gz = getGroup (getContextGroup ());
				gz.add (toDraw);
				layerIsNew = true;
				setWorkingLayer (toDraw);
				working = toDraw;
			}
			//if we have a working layer that is non pixels - create an upper layer to draw
			if (working.getData ().getAsDataPixels () == null) {
				working.getParent ().add (toDraw, working.getInParentIndex () + 1);
				layerIsNew = true;
			} else if (working != toDraw) {
				layerIsNew = false;
				toDraw = working;
			}
			result = toDraw;
		}
		return result;
	}

	public Type getType () {
		return type;
	}

	public void setType (Type type) {
		this.type = type;
	}

	public SerializablePaint getEraseImage () {
		return eraseImage;
	}

	public void setEraseImage (SerializablePaint image) {
		this.eraseImage = image;
	}

	public SerializablePaint getBrushImage () {
		return brushImage;
	}

	public void setBrushImage (SerializablePaint image) {
		this.brushImage = image;
	}

	public SerializablePaint getBrushMask () {
		return brushMask;
	}

	public void setBrushMask (SerializablePaint image) {
		this.brushMask = image;
	}

	public SerializableBrushSettings getBrushSettings () {
		return brushSettings;
	}

	public void setBrushSettings (SerializableBrushSettings brushSettings) {
		this.brushSettings = brushSettings;
	}

	private float getStrokeWidth () {
		return brushImage.getStrokeWidth ();
	}

	/**
	 * Passes Color.BLACK to getSolidColor on brushImage.
	 */
	private int getBrushColor () {
		return brushImage.getSolidColor (Color.BLACK);
	}

	/**
	 * Delays the draw history push by 500 ms, restarting the delay on each post. flush pushes
	 * immediately if a post is still pending, and suspend cancels the timer but keeps pending set.
	 */
	public class HistoryHandler implements Runnable {
		private boolean pending;
		private Handler handler = new Handler ();

		public synchronized void suspend () {
			handler.removeCallbacks (this);
		}

		public synchronized void post () {
			pending = true;
			handler.removeCallbacks (this);
			handler.postDelayed (this, 500);
		}

		public synchronized void flush () {
			handler.removeCallbacks (this);
			if (pending)
				run ();
		}

		@Override
		public synchronized void run () {
			// Clears pending before pushing, so a later flush does not push the same edit twice.
			pending = false;
			pushHistory (HistoryType.draw);
		}
	}
}
