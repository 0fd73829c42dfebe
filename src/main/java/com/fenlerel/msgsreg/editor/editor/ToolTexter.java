/*
 * Implements a text tool: a tap selects the nearest visible text layer, reopens the editor on the
 * already selected one, or creates an anchored text at the tap point. A drag is routed to one
 * Helper chosen on press: Vector draws a new text box, while Corner, Side, Rotate and Translator
 * reshape or move the selected text and push a history entry on release. The selected layer is
 * held in textLayer and target. initTarget copies that layer's font, colours, stroke, size and
 * alignment into the tool fields, and pushSettings writes the fields back to it. Text entry goes
 * through an external TextEditor, which reports OK, preview and cancel to a ToolTextListener bound
 * to one layer.
 */
package com.fenlerel.msgsreg.editor.editor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Toast;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgsreg.common.draw.DrawUtils;
import com.fenlerel.msgsreg.common.draw.SmartCanvas;
import com.fenlerel.msgsreg.common.geometry.GeometryUtils;
import com.fenlerel.msgsreg.common.geometry.MatrixUtils;
import com.fenlerel.msgsreg.common.serialize.FillStrokeType;
import com.fenlerel.msgsreg.common.serialize.SerializableFont;
import com.fenlerel.msgsreg.common.serialize.SerializablePaint;
import com.fenlerel.msgsreg.common.transform.Transformable;
import com.fenlerel.msgsreg.common.transform.TransformableAnchors;
import com.fenlerel.msgsreg.common.transform.motion.DetectorEvent;
import com.fenlerel.msgsreg.editor.layers.Layer;
import com.fenlerel.msgsreg.editor.layers.Text;
import com.fenlerel.msgsreg.editor.layers.TextBounds;
import com.fenlerel.msgsreg.editor.model.HistoryType;
import com.fenlerel.msgsreg.editor.model.Layers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToolTexter extends Tool {

	/**
	 * Shared style for the box anchors, the anchor baseline and control point, and the screen area
	 * invalidated around the selected text.
	 */
	public static final TransformableAnchors.Style STYLE = TransformableAnchors.dashRect.setPrimaryColor(TransformableAnchors.colorBlue);

	/**
	 * Tool settings used by createAndEdit and pushSettings; initTarget overwrites them from each
	 * text layer it selects.
	 */
	private float textSize = 100;
	private Paint.Align textAligment = Paint.Align.LEFT;
	private SerializableFont font = SerializableFont.SERIF;

	private int colorFill = Color.BLACK;
	private int colorStroke = Color.BLACK;
	private float strokeWidth;
	private FillStrokeType fillStrokeType = FillStrokeType.fill;

	/**
	 * Selected text layer, or null when nothing is selected; getText, isBox and isAnchor all
	 * derive from it, and target is set or cleared together with it.
	 */
	private Layer textLayer;
	private Layers.TargetMove target;
	/**
	 * Helper for the current gesture, picked on press and dropped on release or cancel.
	 */
	private Helper helper;
	private TextEditor textEditor;
	private Listener listener;

	public ToolTexter(Editor editor) {
		super(R.string.tools_set_text, editor);
	}

	@Override
	public void onToolStart() {
		// Starts from whatever layer is already the working layer; a non-text layer leaves nothing
		// selected.
		initTarget(getWorkingLayer());
	}

	@Override
	protected boolean handleOnWorldEvent(DetectorEvent dw) {
		// findHelper falls back to Vector, so after any press a helper exists; events arriving
		// with no earlier press reach no helper.
		if (dw.isDownOrLongDown())
			helper = findHelper(dw.getPointer());
		if (helper != null)
			helper.detect(dw);
		// Cleared only after detect, so the helper still receives the release event on which it
		// pushes history or creates a box.
		if (dw.isUpOrCancel()) {
			helper = null;
			invalidate().all();
		}
		return true;
	}

	@Override
	protected void prepareForDraw(boolean refreshLayers) {
		if (target != null)
			target.refresh();
	}

	@Override
	protected void handleTap(PointF down) {
		// find available text layers
		List<Layer> layers = getProject().getRoot().getFlatLayers();
		// The list is reversed before scanning; available and tt are filled in step, so the index
		// from findClosest maps straight back to a layer.
		Collections.reverse(layers);
		List<Layer> available = new ArrayList<Layer>();
		List<Transformable> tt = new ArrayList<Transformable>();
		for (Layer layer : layers) {
			if (!layer.isVisible())
				continue;
			// Only visible layers holding text data are candidates, each tested by its data bounds
			// placed on the world by its own matrix.
			if (layer.getData().getAsDataText() != null) {
				available.add(layer);
				Text text = layer.getData().getAsDataText();
				RectF bounds = text.getTextBounds().getDataBounds(text.getText(), text.buildTextPaint());
				tt.add(new Transformable.Simple(bounds, text.getDataOnWorld()));
			}
		}
		// finding closest to tap
		int findClosest = GeometryUtils.findClosest(tt, down, getZoom().getWorldOnScreen(), GeometryUtils.ICON_SIZE);
		// -1 means no candidate lies within ICON_SIZE of the tap on screen.
		boolean found = findClosest != -1;
		// if nothing found, create new one
		if (!found) {
			RectF bbox = new RectF(getProject().getProjectBounds());
			// A tap on empty space outside the project bounds clears the selection; inside them it
			// creates an anchored text at the tap point.
			if (!bbox.contains(down.x, down.y))
				setWorkingLayerAndRestart(null);
			else
				createAndEdit(new TextBounds.TextAnchor(down));
		} else {
			// found something
			Layer closest = available.get(findClosest);
			// A second tap on the selected layer reopens the editor on it; a tap on another layer
			// switches the selection.
			if (this.isWorkingLayer(closest)) {
				showEditText(closest, false);
				invalidate().all();
			} else {
				setWorkingLayerAndRestart(closest);
			}
		}
	}

	@Override
	public void onToolFinish(ToolFinishListener tfl) {
		tfl.onToolFinished();
	}

	@Override
	protected void feedbackOnWorld(Canvas canvas) {
		if (isVectoring())
			((Vector) helper).feedback(canvas);
		// An empty text is drawn as a gray placeholder from a duplicate, so the layer's own text
		// and fill stay unchanged.
		if (getText() != null && (getText().getText() == null || getText().getText().isEmpty())) {
			Text placeholder = getText().duplicate();
			placeholder.setText("Type text here");
			placeholder.setFill(SerializablePaint.fill(Color.GRAY));
			placeholder.draw(canvas);
		}
	}

	@Override
	protected void feedbackOnScreen(Canvas canvas) {
		if (isBox())
			TransformableAnchors.draw(canvas, getZoom(), getText(), STYLE);
		if (isAnchor()) {
			canvas.save();
			// Combines data-on-world and world-on-screen with the canvas's current matrix, so the
			// baseline and anchor point are drawn in the text's data coordinates.
			canvas.setMatrix(MatrixUtils.concat(MatrixUtils.concat(getText().getDataOnWorld(), getZoom().getWorldOnScreen()), canvas));
			new SmartCanvas(canvas).drawPath(getText().getBaseLinePath(), STYLE.buildStrokePaint());
			STYLE.drawControlPoint(canvas, getTextAnchor().getAnchor());
			canvas.restore();
		}
	}

	/**
	 * Resets every layer transform first; a text layer then gets a data transform and its settings
	 * copied into the tool, then the listener is told; null or non-text layers clear the
	 * selection.
	 */
	private void initTarget(Layer layer) {
		getLayers().resetAll();
		if (layer != null && layer.getData().getAsDataText() != null) {
			textLayer = layer;
			target = getLayers().transform(textLayer, Layers.TransformType.data);
			Text text = getText();
			font = text.getFont();
			fillStrokeType = FillStrokeType.getType(text.getFill(), text.getStroke());
			// getSolidColor falls back to black; when the text has no fill or no stroke, the
			// previous tool colour or width is kept.
			colorFill = fillStrokeType.hasFill() ? text.getFill().getSolidColor(Color.BLACK) : colorFill;
			colorStroke = fillStrokeType.hasStroke() ? text.getStroke().getSolidColor(Color.BLACK) : colorStroke;
			strokeWidth = fillStrokeType.hasStroke() ? text.getStroke().getStrokeWidth() : strokeWidth;
			textSize = text.getTextSize();
			textAligment = text.getAlign();
			if (getListener() != null)
				getListener().onSettingsChanged();
		} else {
			textLayer = null;
			target = null;
		}
		// clear invalid area
		invalidate().all();
	}

	public void setTextEditor(TextEditor textEditor) {
		this.textEditor = textEditor;
	}

	/**
	 * Needs setTextEditor to have been called and a layer with text data; isNew decides whether a
	 * cancel deletes the layer.
	 */
	public void showEditText(Layer layer, boolean isNew) {
		textEditor.editTextLayer(layer.getData().getAsDataText().getText(), new ToolTextListener(layer, isNew));
	}

	private class ToolTextListener implements EditTextListener {
		private Layer layer;
		/**
		 * Text at the time the editor opened, restored on cancel.
		 */
		private String original;
		private boolean isNew;

		private ToolTextListener(Layer layer, boolean isNew) {
			this.layer = layer;
			this.isNew = isNew;
			original = layer.getData().getAsDataText().getText();
		}

		@Override
		public void onTextEditOK(String result) {
			// Results that arrive after the editor has closed are ignored.
			if (textEditor.isShowing()) {
				// An anchored text becomes a text box before its text is replaced on confirmation.
				if (layer.getData().getAsDataText().getTextBounds().getAsTextAnchor() != null)
					layer.getData().getAsDataText().convertToTextBox();
				layer.getData().getAsDataText().setText(result);
				setWorkingLayer(layer);
				pushHistory(HistoryType.text_edit);
				invalidate().all();

				// A newly created layer is reselected through a restart once its text is
				// committed.
				if (this.isNew)
					setWorkingLayerAndRestart(layer);
			}
		}

		@Override
		public void onTextEditCancel(boolean isEmpty) {
			// restore original state and settings
			if (isEmpty)
				Toast.makeText(getContext(), R.string.err_text_cannot_be_empty, Toast.LENGTH_SHORT).show();
			invalidate().all();
			// Previews have already changed the layer's text, so the original is put back before a
			// new layer is removed and the selection cleared.
			layer.getData().getAsDataText().setText(original);
			if (this.isNew)
				layer.getParent().remove(layer);
			setWorkingLayer(null);
			initTarget(null);
			invalidate().all();
		}

		@Override
		public void onTextEditPreview(String result) {
			// preview
			String old = layer.getData().getAsDataText().getText();
			// special case for change text anchor -> text box
			if (old == null || old.isEmpty())
				invalidate().all();
			// Invalidates the old bounds before the change and the new bounds after it, each
			// padded by ICON_SIZE converted to world units; changes to or from empty text repaint
			// everything, since the placeholder and box shape change.
			invalidate().onWorld(layer.getData().getWorldBounds(), getZoom().fromScreenToWorld(GeometryUtils.ICON_SIZE));
			layer.getData().getAsDataText().setText(result);
			// special case for change text box -> text anchor
			if (result == null || result.isEmpty())
				invalidate().all();
			// invalidate new bounds
			invalidate().onWorld(layer.getData().getWorldBounds(), getZoom().fromScreenToWorld(GeometryUtils.ICON_SIZE));
		}
	}

	public TextBounds.TextAnchor getTextAnchor() {
		return getText() == null ? null : getText().getTextBounds().getAsTextAnchor();
	}

	public TextBounds.TextBox getTextBox() {
		return getText() == null ? null : getText().getTextBounds().getAsTextBox();
	}

	public Text getText() {
		return textLayer == null ? null : textLayer.getData().getAsDataText();
	}

	public boolean isAnchor() {
		return getTextAnchor() != null;
	}

	public boolean isBox() {
		return getTextBox() != null;
	}

	public boolean isVectoring() {
		return helper != null && helper instanceof Vector;
	}

	public interface TextEditor {
		void editTextLayer(String text, EditTextListener listener);

		boolean isShowing();
	}

	/**
	 * Builds a text from the current tool settings, adds it to the root, selects it and opens the
	 * editor with isNew set, so a cancel removes it again.
	 */
	private void createAndEdit(TextBounds tb) {
		Text text = new Text();
		text.setTextBounds(tb);
		Layer layer = new Layer(getProject().createTextName(), text);
		text.setTextSize(textSize);
		text.setAlign(textAligment);
		text.setFill(buildTextFill());
		text.setStroke(buildTextStroke());
		text.setFont(font);
		getProject().getRoot().add(layer);
		initTarget(layer);
		showEditText(layer, true);
	}

	/**
	 * Called before and after each change to the text, so both the old and the new anchor areas
	 * are repainted; empty text repaints everything because of the placeholder.
	 */
	protected void invalidateTransformable() {
		if (target != null) {
			if (getText().getText() == null || getText().getText().isEmpty())
				invalidate().all();
			invalidate().onScreen(TransformableAnchors.invalidOnScreen(getZoom(), getText(), STYLE));
		}
	}

	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public int getColorFill() {
		return colorFill;
	}

	public void setColorFill(int colorFill) {
		this.colorFill = colorFill;
	}

	public int getColorStroke() {
		return colorStroke;
	}

	public void setColorStroke(int colorStroke) {
		this.colorStroke = colorStroke;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public FillStrokeType getFillStrokeType() {
		return fillStrokeType;
	}

	public void setFillStrokeType(FillStrokeType fillStrokeType) {
		this.fillStrokeType = fillStrokeType;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public SerializableFont getFont() {
		return font;
	}

	public void setFont(SerializableFont font) {
		this.font = font;
	}

	public Paint.Align getTextAligment() {
		return textAligment;
	}

	public void setTextAligment(Paint.Align textAlign) {
		this.textAligment = textAlign;
	}

	/**
	 * Applies the tool settings to the selected text and records history, then initTarget reads
	 * them back and notifies the listener.
	 */
	public void pushSettings() {
		if (getText() != null) {
			Text text = getText();
			text.setTextSize(textSize);
			text.setAlign(textAligment);
			text.setFill(buildTextFill());
			text.setStroke(buildTextStroke());
			text.setFont(font);
			pushHistory(HistoryType.text_edit);
			initTarget(textLayer);
		}
	}

	private SerializablePaint buildTextStroke() {
		// No stroke paint when the fill/stroke type has no stroke; stroke corners use a miter
		// join.
		return !fillStrokeType.hasStroke() ? null : SerializablePaint.stroke(colorStroke, strokeWidth, Paint.Join.MITER);
	}

	private SerializablePaint buildTextFill() {
		return !fillStrokeType.hasFill() ? null : SerializablePaint.fill(colorFill);
	}

	public interface Listener {
		void onSettingsChanged();
	}

	public interface Helper {
		void detect(DetectorEvent dw);
	}

	/**
	 * Point a is fixed at the press and b follows the pointer; both points are invalidated before
	 * and after b moves, using the dashed paint's stroke width as margin.
	 */
	public class Vector implements Helper {
		private PointF a, b;

		@Override
		public void detect(DetectorEvent dw) {
			if (dw.isDownOrLongDown())
				a = b = dw.getPointer();
			// clear last
			invalidate().onWorld(a, DrawUtils.dashedInvertPaint.getStrokeWidth());
			invalidate().onWorld(b, DrawUtils.dashedInvertPaint.getStrokeWidth());
			// set new
			b = dw.getPointer();
			// make feedback
			invalidate().onWorld(a, DrawUtils.dashedInvertPaint.getStrokeWidth());
			invalidate().onWorld(b, DrawUtils.dashedInvertPaint.getStrokeWidth());
			if (dw.getAction() == MotionEvent.ACTION_UP && !GeometryUtils.rect(a, b).isEmpty()) {
				// Releasing a drag creates a text box spanning the two points; a cancel or an empty
				// box creates none.
				createAndEdit(new TextBounds.TextBox(a, b));
			}
		}

		public void feedback(Canvas canvas) {
			new SmartCanvas(canvas).drawRect(GeometryUtils.rect(a, b), DrawUtils.getDashedInvertPaint());
		}
	}

	/**
	 * Each event builds the shift from start to the pointer and applies it to the matrix saved at
	 * the press, so successive events never compound.
	 */
	public class Translator implements Helper {
		private PointF start;
		private Matrix original;

		public Translator(PointF start) {
			this.start = start;
			original = getText().getDataOnWorld();
		}

		@Override
		public void detect(DetectorEvent dw) {
			invalidateTransformable();
			getText().setDataOnWorld(MatrixUtils.concat(original, MatrixUtils.poly2poly(new PointF[] { start, dw.getPointer() })));
			invalidateTransformable();
			if (dw.isUpOrCancel())
				pushHistory(HistoryType.text_edit);
		}
	}

	/**
	 * Moves one corner of the box in data coordinates: index 0 edits A.x and A.y, 1 A.y and B.x, 2
	 * B.x and B.y, 3 A.x and B.y; for example index 1 with the pointer at (50, 10) in data gives
	 * A.y = 10 and B.x = 50.
	 */
	public class Corner implements Helper {
		private int index;

		public Corner(int index) {
			this.index = index;
		}

		@Override
		public void detect(DetectorEvent dw) {
			invalidateTransformable();
			// The pointer is mapped through world-on-data, so the edit stays correct on a moved or
			// rotated box.
			PointF src = MatrixUtils.transform(dw.getPointer(), getText().getWorldOnData());
			TextBounds.TextBox tb = getTextBox();
			// set new values
			tb.getA().x = index == 0 || index == 3 ? src.x : tb.getA().x;
			tb.getA().y = index == 0 || index == 1 ? src.y : tb.getA().y;
			tb.getB().x = index == 1 || index == 2 ? src.x : tb.getB().x;
			tb.getB().y = index == 2 || index == 3 ? src.y : tb.getB().y;
			invalidateTransformable();
			if (dw.isUpOrCancel())
				pushHistory(HistoryType.text_edit);
		}
	}

	/**
	 * Moves one edge in data coordinates: index 0 edits A.y, 1 B.x, 2 B.y and 3 A.x.
	 */
	public class Side implements Helper {
		private int index;

		public Side(int index) {
			this.index = index;
		}

		@Override
		public void detect(DetectorEvent dw) {
			invalidateTransformable();
			PointF src = MatrixUtils.transform(dw.getPointer(), getText().getWorldOnData());
			TextBounds.TextBox tb = getTextBox();
			// set new values
			tb.getA().x = index == 3 ? src.x : tb.getA().x;
			tb.getA().y = index == 0 ? src.y : tb.getA().y;
			tb.getB().x = index == 1 ? src.x : tb.getB().x;
			tb.getB().y = index == 2 ? src.y : tb.getB().y;
			invalidateTransformable();
			if (dw.isUpOrCancel())
				pushHistory(HistoryType.text_edit);
		}
	}

	/**
	 * Rotates about the world position of the centre of the data bounds; distance is the press
	 * point's radius from that centre.
	 */
	public class Rotate implements Helper {
		private PointF center;
		private PointF starter;
		private float distance;
		private Matrix original;

		public Rotate(PointF starter) {
			RectF bbox = getText().getTextBounds().getDataBounds(getText().getText(), getText().buildTextPaint());
			center = new PointF(bbox.centerX(), bbox.centerY());
			center = MatrixUtils.transform(center, getText().getDataOnWorld());
			this.starter = starter;
			this.distance = GeometryUtils.distance(center, starter);
			original = getText().getDataOnWorld();
		}

		@Override
		public void detect(DetectorEvent dw) {
			invalidateTransformable();
			PointF pointer = dw.getPointer();
			float dist = GeometryUtils.distance(pointer, center);
			// guideCS places the centre at the origin and the pointer at (dist, 0); mapping
			// (distance, 0) back through it gives the point on the centre-to-pointer ray at the
			// starting radius, so mapping starter to guide rotates without scaling.
			Matrix guideCS = MatrixUtils.poly2poly(new PointF[] { center, pointer, new PointF(0, 0), new PointF(dist, 0) });
			PointF guide = MatrixUtils.invert(new PointF(distance, 0), guideCS);
			Matrix poly2poly = MatrixUtils.poly2poly(new PointF[] { center, starter, center, guide });
			// Applied to the matrix saved at the press, so angles do not add up across events.
			getText().setDataOnWorld(MatrixUtils.concat(original, poly2poly));
			invalidateTransformable();
			if (dw.isUpOrCancel())
				pushHistory(HistoryType.text_edit);
		}
	}

	private Helper findHelper(PointF eventOnWorld) {
		Helper helper;
		// Box handles are tried before anchor handles; a press on neither starts a Vector, so a
		// drag on empty space draws a new box.
		if (isBox() && ((helper = findHelperBox(eventOnWorld)) != null))
			return helper;
		if (isAnchor() && ((helper = findHelperAnchor(eventOnWorld)) != null))
			return helper;
		return new Vector();
	}

	private Helper findHelperBox(PointF eventOnWorld) {
		Helper helper;
		TransformableAnchors ta = new TransformableAnchors(getZoom(), getText(), STYLE);
		// screen
		PointF eventOnScreen = MatrixUtils.transform(eventOnWorld, getZoom().getWorldOnScreen());
		// corner
		int findClosest = GeometryUtils.findClosest(ta.getCornersOnScreen(), eventOnScreen, GeometryUtils.ICON_SIZE);
		// Order of tests sets priority: corners beat the rotator, the rotator beats sides, and
		// sides beat the interior.
		if (findClosest != -1)
			helper = new Corner(findClosest);
		// rotate
		else if (ta.isCloseToRotator(eventOnWorld))
			helper = new Rotate(eventOnWorld);
		// side
		else if ((findClosest = GeometryUtils.findClosestSide(ta.getCornersOnScreen(), eventOnScreen, GeometryUtils.ICON_SIZE)) != -1)
			helper = new Side(findClosest);
		else if (GeometryUtils.contains(getText(), eventOnWorld))
			helper = new Translator(eventOnWorld);
		else
			helper = null;
		return helper;
	}

	private Helper findHelperAnchor(PointF eventOnWorld) {
		// screen
		PointF eventOnScreen = MatrixUtils.transform(eventOnWorld, getZoom().getWorldOnScreen());
		// rect
		RectF bounds = getText().getTextBounds().getDataBounds(getText().getText(), getText().buildTextPaint());
		PointF eventOnData = MatrixUtils.invert(eventOnWorld, getText().getDataOnWorld());
		// An anchored text can only be moved: a press inside its data bounds or near any of its
		// screen edges gives a Translator, otherwise no helper.
		if (bounds.contains(eventOnData.x, eventOnData.y))
			return new Translator(eventOnWorld);
		// side
		PointF[] corners = GeometryUtils.getCorners(bounds);
		corners = MatrixUtils.transform(corners, MatrixUtils.concat(getText().getDataOnWorld(), getZoom().getWorldOnScreen()));
		if (GeometryUtils.findClosestSide(corners, eventOnScreen, GeometryUtils.ICON_SIZE) != -1)
			return new Translator(eventOnWorld);
		return null;
	}

	/**
	 * Listener on text editor.
	 */
	public interface EditTextListener {
		void onTextEditOK(String text);

		/**
		 * emptyError makes the cancel show a toast before the original text is restored.
		 */
		void onTextEditCancel(boolean emptyError);

		void onTextEditPreview(String text);
	}

}
