/*
 * Runs the crop tool: the user drags the anchors of a crop frame (movingRect) drawn over the
 * artwork, and apply() crops the project to that frame. movingRectOnScreen maps frame coordinates
 * to the screen, and the zoom position maps the artwork to the screen; refresh() moves both by the
 * same transform, so the artwork stays aligned under the frame while the frame is re-fitted to the
 * middle of the editor. Every frame change pushes a Version onto a local history, and any undoable
 * local history makes Apply/Cancel available. setListener must be called before onToolStart,
 * because listener is used without a null check.
 */
package com.fenlerel.msgsreg.editor.editor;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Toast;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgsreg.common.geometry.GeometryUtils;
import com.fenlerel.msgsreg.common.geometry.MatrixUtils;
import com.fenlerel.msgsreg.common.geometry.Size;
import com.fenlerel.msgsreg.common.transform.Transformable;
import com.fenlerel.msgsreg.common.transform.TransformableAnchors;
import com.fenlerel.msgsreg.common.transform.motion.DetectorEvent;
import com.fenlerel.msgsreg.common.transform.rect.Anchor;
import com.fenlerel.msgsreg.common.transform.rect.MovingRect;
import com.fenlerel.msgsreg.common.ui.confirm.ConfirmListener;
import com.fenlerel.msgsreg.common.ui.confirm.ConfirmType;
import com.fenlerel.msgsreg.common.ui.confirm.Confirmer;
import com.fenlerel.msgsreg.editor.layers.Layer;
import com.fenlerel.msgsreg.editor.layers.Pixels;
import com.fenlerel.msgsreg.editor.model.HistoryType;
import com.fenlerel.msgsreg.editor.settings.CropRatio;

import java.util.List;

public class ToolCropper extends Tool {

	/**
	 * Dashed-rectangle anchor style with the blue primary colour, used both to draw the frame and
	 * to compute the regions it repaints.
	 */
	public static final TransformableAnchors.Style STYLE = TransformableAnchors.dashRect.setPrimaryColor (TransformableAnchors.colorBlue);

	/**
	 * Receives the frame size after each change, and a state signal whenever Apply/Cancel
	 * availability may have changed.
	 */
	public interface Listener {
		void onCropChanged (int width, int height);
		void onStateChanged ();
	}

	private Listener listener;

	public void setListener (Listener listener) {
		this.listener = listener;
	}

	public void setLocked (boolean locked) {
		movingRect.setLocked (locked);
	}

	/**
	 * Blocks switching tools while crop edits are pending, unless the user ticked "always" in the
	 * commit dialog, which stores a preference under this class name.
	 */
	@Override
	public boolean isToolLocked () {
		return !canQuicklyUnlock () && isApplyAndCancelEnabled ();
	}

	public boolean isApplyAndCancelEnabled () {
		return canUndo ();
	}

	@Override
	protected boolean isZoomLocked () {
		return false;
	}

	@Override
	public boolean canQuicklyUnlock () {
		return Confirmer.isPreferenceYes (getContext (), ToolCropper.class.getName ());
	}

	public boolean isLocked () {
		return movingRect.isLocked ();
	}

	/**
	 * Crop frame in its own coordinates; the truncated width and height become the size of the
	 * cropped project.
	 */
	private MovingRect movingRect;
	private Matrix movingRectOnScreen = new Matrix ();
	/**
	 * Anchor grabbed by the current drag, or null when no drag is in progress.
	 */
	private Anchor mover;

	protected ToolCropper (Editor editor) {
		super (R.string.tools_set_crop, editor);
	}

	@Override
	public void onToolStart () {
		reset ();
	}

	/**
	 * Centres the whole artboard inside the editor bounds with a sixth of the width and height
	 * taken off, then starts a frame that matches the artboard. The local history is replaced by a
	 * single version, so canUndo is false and Apply/Cancel are disabled.
	 */
	public void reset () {
		RectF artboard = new RectF (getProject ().getProjectBounds ());
		RectF display = new RectF (getZoom ().getEditorBounds ());
		display = GeometryUtils.expand (display, -display.width () / 6f, -display.height () / 6f);

		Matrix artboardOnScreen = GeometryUtils.findFit (artboard, display);
		getZoom ().setPosition (artboardOnScreen);

		movingRect = new MovingRect (artboard, Pixels.MAXIMUM.getLargerSize ());
		movingRectOnScreen = getZoom ().getPosition ();

		triggerListener ();

		setLocalHistory (new LocalHistory (new Version ()));
		invalidate ().all ();
		listener.onStateChanged ();
	}

	/**
	 * With pending edits, asks OK / Reset / Cancel. OK crops and Reset discards the local history,
	 * and both then finish the tool. Cancel leaves the tool active, because toolFinishListener is
	 * not called.
	 */
	@Override
	public void onToolFinish (final ToolFinishListener toolFinishListener) {
		if (getLocalHistory ().canUndo ()) {
			Confirmer.Style style = new Confirmer.Style (R.string.common_ok, R.string.common_reset, R.string.common_cancel);
			style.preference = ToolCropper.class.getName ();
			style.hideAlways = R.string.tool_crop_commit_always;
			Confirmer.confirm (getContext (), R.string.tool_crop_commit_title, R.string.tool_crop_commit_msg, style, new ConfirmListener () {
				@Override
				public void onResult (ConfirmType type) {
					switch (type) {
						case ok:
							apply ();
							getZoom ().fitProject ();
							toolFinishListener.onToolFinished ();
							break;
						case no:
							getZoom ().fitProject ();
							setLocalHistory (new LocalHistory (new Version ()));
							toolFinishListener.onToolFinished ();
							break;
						default:
							break;
					}
				}
			});
		} else {
			getZoom ().fitProject ();
			toolFinishListener.onToolFinished ();
		}
	}

	@Override
	protected boolean handleOnScreenEvent (DetectorEvent event) {
		// Repaints the area of the frame as it was before this event, so the old outline is
		// cleared once the anchor moves.
		invalidate ().onScreen (TransformableAnchors.invalidCropStyle (new Matrix (), new Transformable.Simple (movingRect, movingRectOnScreen), STYLE));

		// Pointer mapped into frame coordinates, so anchors can be compared with the frame
		// directly.
		PointF contact = MatrixUtils.invert (event.getPointer (), movingRectOnScreen);
		// actions 0 and -1 pick the anchor under the pointer, action 1 ends the drag
		if (event.getAction () == MotionEvent.ACTION_DOWN || event.getAction () == DetectorEvent.LONG_DOWN) {
			// The fixed on-screen icon size, mapped back into frame units, so touch tolerance
			// stays the same however large the frame is drawn.
			float error = MatrixUtils.invert (movingRectOnScreen).mapRadius (GeometryUtils.ICON_SIZE);
			mover = movingRect.anchor (contact, error);
		} else {
			if (mover != null) {
				mover.set (contact);
				if (event.getAction () == MotionEvent.ACTION_UP) {
					// On release the frame is re-fitted, and exactly one history version is
					// recorded for the whole drag.
					refresh ();
					getLocalHistory ().push (new Version ());
					listener.onStateChanged ();
					mover = null;
				}
				triggerListener ();
				invalidate ().onScreen (TransformableAnchors.invalidOnScreen (new Matrix (), new Transformable.Simple (movingRect, movingRectOnScreen), STYLE));
			}
		}
		// Consumes every screen event, even ones that grab no anchor.
		return true;
	}

	@Override
	public void feedbackOnScreen (Canvas canvas) {
		TransformableAnchors.drawCropStyle (canvas, new Matrix (), new Transformable.Simple (movingRect, movingRectOnScreen), STYLE);
	}

	private void triggerListener () {
		listener.onCropChanged ((int) movingRect.width (), (int) movingRect.height ());
	}

	/**
	 * Chains the world-to-screen matrix with the screen-to-frame matrix, then maps the frame onto
	 * a rectangle at 0,0 of the same size, so the crop result starts at the origin. Afterwards the
	 * frame is rebuilt around the new project bounds and the local history is reset, which
	 * disables Apply/Cancel again.
	 */
	public void apply () {
		//matrice da Schermo a Selection finale
		Matrix screenOnMovingRect = MatrixUtils.invert (movingRectOnScreen);
		Matrix projectOnMovingRect = MatrixUtils.concat (getZoom ().getWorldOnScreen (), screenOnMovingRect);
		Matrix movingRectOnFinalRect = MatrixUtils.poly2poly (movingRect, new RectF (0, 0, movingRect.width (), movingRect.height ()));
		Matrix projectMatrix = MatrixUtils.concat (projectOnMovingRect, movingRectOnFinalRect);
		getProject ().crop ((int) movingRect.width (), (int) movingRect.height (), projectMatrix);

		Editor.setPreferedProjectSize (getContext (), getProject ().getSize ());

		getLayers ().rebuild ();
		pushHistory (HistoryType.crop);
		invalidate ().all ();
		getZoom ().fitProject ();

		movingRect = new MovingRect (new RectF (getProject ().getProjectBounds ()), Pixels.MAXIMUM.getLargerSize ());
		movingRectOnScreen = getZoom ().getPosition ();
		refresh ();
		setLocalHistory (new LocalHistory (new Version ()));
		listener.onStateChanged ();
	}

	/**
	 * transform is the change from the old frame placement to the new fitted one. It must be
	 * computed before movingRectOnScreen is overwritten, and it is applied to the zoom too, so the
	 * artwork follows the frame.
	 */
	private void refresh () {
		RectF display = new RectF (getZoom ().getEditorBounds ());
		display = GeometryUtils.expand (display, -display.width () / 6f, -display.height () / 6f);

		Matrix movingRectOnDisplay = GeometryUtils.findFit (movingRect, display);
		Matrix transform = MatrixUtils.concat (MatrixUtils.invert (movingRectOnScreen), movingRectOnDisplay);
		movingRectOnScreen = movingRectOnDisplay;
		getZoom ().setPosition (MatrixUtils.concat (getZoom ().getPosition (), transform));
		invalidate ().all ();
		triggerListener ();
	}

	public void setSelectedCropRatio (CropRatio cropRatio) {
		sendEvent ("crop ratio selected", cropRatio);
		setSelectedCropRatio (cropRatio.getWidth (), cropRatio.getHeight ());
	}

	/**
	 * Keeps the side that already fits and shrinks the other. For a 400x200 frame and 1:1, 2 > 1,
	 * so h=200 and w=200. For 16:9 with height 100, w = 1600/9 = 177, because integer division
	 * truncates.
	 */
	public void setSelectedCropRatio (int newWidth, int newHeight) {
		if (movingRect.width () / movingRect.height () > newWidth / (float) newHeight) {
			int h = (int) movingRect.height ();
			int w = newWidth * h / newHeight;
			setNewWidthAndHeight (w, h);
		} else {
			int w = (int) movingRect.width ();
			int h = newHeight * w / newWidth;
			setNewWidthAndHeight (w, h);
		}
	}

	/**
	 * Re-fits the frame, then records one local history version.
	 */
	public void setNewWidthAndHeight (int newWidth, int newHeight) {
		// Keeps the centre; the halves are fractional, so a 355-wide frame stays 355 wide.
		movingRect.set (new RectF (movingRect.centerX () - newWidth / 2f, movingRect.centerY () - newHeight / 2f, movingRect.centerX () + newWidth / 2f, movingRect.centerY () + newHeight / 2f));
		refresh ();
		getLocalHistory ().push (new Version ());
		listener.onStateChanged ();
	}

	/**
	 * Scales rect to fit within a square of the frame's maximum size. The zoom then maps rect onto
	 * that scaled rect, and the identity screen matrix makes frame and screen coordinates equal
	 * before refresh re-fits both.
	 */
	public void fitTo (Rect rect) {
		Size scaled = GeometryUtils.fitToMax (rect.width (), rect.height (), movingRect.getMaxSize (), movingRect.getMaxSize ());
		Rect r = scaled.getRect ();
		getZoom ().setPosition (MatrixUtils.poly2poly (rect, r));
		movingRectOnScreen = new Matrix ();
		movingRect.set (r);
		refresh ();
		getLocalHistory ().push (new Version ());
		listener.onStateChanged ();
		triggerListener ();
	}

	/**
	 * Only visible layers count, starting from an empty Rect.
	 */
	public void fitToAll () {
		Rect selectionBounds = new Rect ();
		List<Layer> flatLayers = getProject ().getRoot ().getFlatLayers ();
		for (Layer layer : flatLayers)
			if (layer.isVisible ())
				selectionBounds = GeometryUtils.union (selectionBounds, layer.getData ().getWorldBounds ());
		fitTo (selectionBounds);
	}

	public void fitToLayer () {
		Layer layer = getWorkingLayer ();
		if (layer == null)
			Toast.makeText (getContext (), R.string.crop_err_selection_empty, Toast.LENGTH_SHORT).show ();
		else
			fitTo (layer.getData ().getWorldBounds ());
	}

	public void fitToArtboard () {
		fitTo (getProject ().getProjectBounds ());
	}

	public void fitToClipper () {
		if (getClipper () == null)
			Toast.makeText (getContext (), R.string.crop_err_clipper_empty, Toast.LENGTH_SHORT).show ();
		else
			fitTo (GeometryUtils.toOutRect (GeometryUtils.getBounds (getClipper ().getBounds ())));
	}

	/**
	 * Turns only the artwork, about the centre of the editor bounds; the frame keeps its shape and
	 * place.
	 */
	public void rotateArtboard (int degree) {
		RectF display = new RectF (getZoom ().getEditorBounds ());
		PointF imgScreenCenter = new PointF (display.centerX (), display.centerY ());
		Matrix rotate = new Matrix ();
		rotate.setRotate (degree, imgScreenCenter.x, imgScreenCenter.y);

		getZoom ().setPosition (MatrixUtils.concat (getZoom ().getPosition (), rotate));

		getLocalHistory ().push (new Version ());
		listener.onStateChanged ();
		invalidate ().all ();
	}

	/**
	 * Swaps width and height about the same centre: a 300x200 frame centred at (150,100) becomes
	 * (50,-50,250,250), which is 200 wide and 300 tall.
	 */
	public void swapCurrentRatio () {
		movingRect.set (new RectF (movingRect.centerX () - movingRect.height () / 2, movingRect.centerY () - movingRect.width () / 2,
				movingRect.centerX () + movingRect.height () / 2, movingRect.centerY () + movingRect.width () / 2));
		refresh ();
		getLocalHistory ().push (new Version ());
		listener.onStateChanged ();
	}

	/**
	 * Snapshot of the frame, its screen matrix and the zoom position, copied so later edits do not
	 * change it. load restores all three, then refresh re-fits them together.
	 */
	private class Version implements LocalHistoryVersion {
		private Matrix movingRectOnScreenVersion = new Matrix ();
		private RectF movingRectVersion = new RectF (movingRect);
		private Matrix zoomVersion;

		private Version () {
			movingRectOnScreenVersion = new Matrix (movingRectOnScreen);
			zoomVersion = new Matrix (getZoom ().getPosition ());
		}

		@Override
		public void load () {
			movingRect.set (movingRectVersion);
			movingRectOnScreen.set (movingRectOnScreenVersion);
			getZoom ().setPosition (zoomVersion);
			listener.onStateChanged ();
			refresh ();
		}

		@Override
		public void release () {
		}
	}
}
