/*
 * Creates shape layers and edits existing ones. A drag handled by the TransformDetector draws a
 * dashed path: a freehand path when no prototype is set, otherwise a copy of the prototype
 * stretched between the two drag points. On release the path becomes a new shape layer, or it is
 * merged into the selected shape's region with shapeOp. When the working layer holds a shape,
 * onToolStart opens a transform target so the detector can move it, and copies the shape's paint
 * into the tool fields. pushSettings writes those fields back to the shape. A tap selects the last
 * shape in flat layer order whose bounds contain the point.
 */
package com.fenlerel.msgsreg.editor.editor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgsreg.common.draw.DrawUtils;
import com.fenlerel.msgsreg.common.draw.SmartCanvas;
import com.fenlerel.msgsreg.common.geometry.GeometryUtils;
import com.fenlerel.msgsreg.common.geometry.MatrixUtils;
import com.fenlerel.msgsreg.common.serialize.FillStrokeType;
import com.fenlerel.msgsreg.common.serialize.SerializablePaint;
import com.fenlerel.msgsreg.common.serialize.SerializablePath;
import com.fenlerel.msgsreg.common.serialize.SerializableRegion;
import com.fenlerel.msgsreg.common.transform.TransformableAnchors;
import com.fenlerel.msgsreg.common.transform.magnets.TransformDetector;
import com.fenlerel.msgsreg.common.transform.magnets.TransformDetectorVector;
import com.fenlerel.msgsreg.common.transform.magnets.TransformEnvironment;
import com.fenlerel.msgsreg.common.transform.magnets.TransformationSettings;
import com.fenlerel.msgsreg.common.transform.motion.DetectorEvent;
import com.fenlerel.msgsreg.editor.layers.Layer;
import com.fenlerel.msgsreg.editor.layers.Shape;
import com.fenlerel.msgsreg.editor.model.HistoryType;
import com.fenlerel.msgsreg.editor.model.Layers;

import java.util.Collections;
import java.util.List;

public class ToolShape extends Tool
{

	public static interface Listener
	{
		public void onSettingsChanged();
	}

	public static final TransformableAnchors.Style STYLE = TransformableAnchors.dashRect.setPrimaryColor(TransformableAnchors.colorBlue);

	private Listener listener;
	private Layers.TargetMove target;

	private SerializablePath prototype = null;
	private Region.Op shapeOp = Region.Op.REPLACE;
	/**
	 * The same settings object is handed to the detector's environment below, so changing its lock
	 * type affects both the detector and buildPath.
	 */
	private TransformationSettings transformShape = new TransformationSettings(true, TransformationSettings.Type.unlocked);
	private FillStrokeType type = FillStrokeType.fill;
	private int colorFill = Color.BLACK;
	private int colorStroke = Color.WHITE;
	private float strokeSize = GeometryUtils.dpToPx(1);
	private SerializablePaint.Border border = SerializablePaint.Border.both;
	private Paint.Join join = Paint.Join.ROUND;

	/**
	 * Field initializers run in order, so transformShape already exists when the detector is built
	 * here.
	 */
	private TransformDetector detector = new TransformDetector(new TransformEnvironment(transformShape), true, true);

	protected ToolShape(Editor editor)
	{
		super(R.string.tools_set_shape, editor);
		detector.setNotificator(this);
		// The detector gets the editor zoom, used with the unzoomed icon-size threshold for
		// on-screen hit distances.
		detector.getEnvironment().setZoom(getZoom());
		detector.getEnvironment().setUnzoomedTreshold(GeometryUtils.ICON_SIZE);
		detector.getEnvironment().setListener(new TransformEnvironment.Listener()
		{
			@Override
			public void onApply()
			{
				// A finished move or resize of the target is recorded as a shape edit.
				onTransformApply();
			}
		});
	}

	@Override
	public void onToolStart()
	{
		Layer selection = getWorkingLayer();
		// Without a shape selection there is no target and the detector has no mover, so drags can
		// only draw new paths.
		if (selection == null || selection.getData().getAsDataShape() == null)
		{
			target = null;
			detector.getEnvironment().setMover(null);
		} else
		{
			Shape shape;
			target = getLayers().transform(selection, Layers.TransformType.data);
			detector.getEnvironment().setMover(target);
			shape = selection.getData().getAsDataShape();
			// The tool fields take the selected shape's paint so the settings and a later
			// pushSettings start from it; a missing fill or stroke leaves those fields at their
			// previous values.
			if (shape.getFill() != null)
			{
				colorFill = shape.getFill().getSolidColor(Color.WHITE);
				join = shape.getFill().getJoin();
			}
			if (shape.getStroke() != null)
			{
				colorStroke = shape.getStroke().getSolidColor(Color.BLACK);
				strokeSize = shape.getStroke().getStrokeWidth();
				border = shape.getStroke().getBorder();
			}
			// The fill/stroke type is derived from which of the two paints the shape has.
			type = FillStrokeType.getType(shape.getFill(), shape.getStroke());
			if (getListener() != null)
			{
				getListener().onSettingsChanged();
			}
		}
		invalidate().all();
	}

	@Override
	public void onToolFinish(ToolFinishListener listener)
	{
		listener.onToolFinished();
	}

	@Override
	protected boolean handleOnWorldEvent(DetectorEvent event)
	{
		boolean result;
		boolean wasDrawing;

		result = true;

		if (event.isDownOrLongDown())
		{
			this.prototype = getPrototype();
		}

		// Read before detect so the up event, which may end vectoring, still knows a path was
		// being drawn.
		wasDrawing = isVectoring();

		// Invalidating before and after detect repaints both the old and the new path area.
		invalidateDirty();
		detector.detect(event);
		invalidateDirty();
		if (event.isUpOrCancel())
		{
			if (wasDrawing)
			{
				Shape active;
				Region.Op shapeOp;
				boolean replace;

				active = getActiveShape();
				shapeOp = getShapeOp();
				// A new layer is made when no shape is selected or the op is REPLACE; for example,
				// with a shape selected and UNION, the path is added to that shape instead.
				replace = active == null || shapeOp == Region.Op.REPLACE;
				if (replace)
				{
					Shape shapeData;
					Layer shapeLayer;
					
					shapeData = new Shape();
					// The committed path is closed, unlike the preview path.
					shapeData.setRegion(new SerializableRegion(buildPath(true)));
					shapeData.setFill(buildFill());
					shapeData.setStroke(buildStroke());
					shapeLayer = new Layer(getProject().createShapeName(), shapeData);
					getProject().getRoot().add(shapeLayer);
					// The new layer becomes working before the history push, and the restart then
					// runs onToolStart again so the new shape gets a transform target.
					setWorkingLayer(shapeLayer);
					pushHistory(HistoryType.shape_create);
					setWorkingLayerAndRestart(shapeLayer);
				} else
				{
					// Combines the closed path into the selected shape's region in place, using
					// the chosen op.
					active.getRegion().add(shapeOp, buildPath(true));
					pushHistory(HistoryType.shape_edit);
					setWorkingLayerAndRestart(getWorkingLayer());
				}
			}
		}

		return result;
	}

	private void invalidateDirty()
	{
		if (detector.isVectoring())
		{
			// While drawing, the dirty world area is the preview path widened by the dashed
			// paint's stroke width.
			invalidate().onWorld(buildPath(false).getPath(), DrawUtils.getDashedInvertPaint().getStrokeWidth());
		} else
		{
			// Otherwise only the screen area of the transform anchors is repainted.
			invalidate().onScreen(TransformableAnchors.invalidOnScreen(getZoom(), target, STYLE));
		}
	}

	@Override
	public void feedbackOnWorld(Canvas canvas)
	{
		if (isVectoring())
		{
			new SmartCanvas(canvas).drawPath(buildPath(false).getPath(), DrawUtils.getDashedInvertPaint());
		}
	}

	@Override
	protected void feedbackOnScreen(Canvas canvas)
	{
		if (target != null)
		{
			TransformableAnchors.draw(canvas, getZoom(), target, STYLE);
		}
	}

	@Override
	public void prepareForDraw(boolean refreshLayers)
	{
		// The target is refreshed only when layers are being refreshed and no path is being drawn.
		if (refreshLayers && !isVectoring())
		{
			if (target != null)
			{
				target.refresh();
			}
		}
	}

	@Override
	protected void handleTap(PointF world)
	{
		// The list is reversed so the last layer in flat order is tested first.
		List<Layer> flat = getProject().getRoot().getFlatLayers();
		Layer result = null;
		Collections.reverse(flat);
		getWorkingLayer();
		for (Layer layer : flat)
		{
			Shape shape = layer.getData().getAsDataShape();
			if (shape != null)
			{
				// The hit test uses the layer's rectangular world bounds, not the exact shape
				// outline.
				if (new RectF(layer.getData().getWorldBounds()).contains(world.x, world.y))
				{
					result = layer;
					break;
				}
			}
		}
		// Tapping empty space clears the selection; tapping the already selected shape does not
		// restart the tool.
		if (result == null)
		{
			setWorkingLayerAndRestart(null);
		} else if (!isWorkingLayer(result))
		{
			setWorkingLayerAndRestart(result);
		}
	}

	private void onTransformApply()
	{
		pushHistory(HistoryType.shape_edit);
	}

	private Shape getActiveShape()
	{
		return getWorkingLayer() == null ? null : getWorkingLayer().getData().getAsDataShape();
	}

	private boolean isVectoring()
	{
		return detector.isVectoring();
	}

	/**
	 * Without a prototype, the detector's freehand path is used, closed on request. With a
	 * prototype, a copy of it is mapped from its own bounds onto the rectangle spanned by drag
	 * points a and b.
	 */
	private SerializablePath buildPath(boolean close)
	{
		TransformDetectorVector actorVector;
		SerializablePath res;

		actorVector = detector.getActorVector();
		if (prototype == null)
		{
			res = actorVector.getFreeHandPath();
			if (close)
			{
				res.close();
			}
		} else
		{
			PointF a;
			PointF b;
			RectF prototypeBounds;
			Matrix pre;

			a = actorVector.getA();
			b = actorVector.getB();
			if (this.transformShape.getType() == TransformationSettings.Type.locked)
			{
				PointF a2;

				// Keep the prototype's aspect: align b with a in normalized space.
				prototypeBounds = prototype.getBounds();
				// The prototype's top-left and bottom-right corners map to (0,0) and (100,0), so
				// its diagonal becomes the normalized x axis.
				pre = MatrixUtils.poly2poly(new float[]{prototypeBounds.left, prototypeBounds.top, prototypeBounds.right, prototypeBounds.bottom, 0, 0, 100, 0,});
				a2 = MatrixUtils.transform(a, pre);
				b = MatrixUtils.transform(b, pre);
				// Giving b the same normalized y as a puts b on the line through a parallel to the
				// prototype's diagonal; for a 20x10 prototype with a at (0,0), b lands at some
				// (2k, k), keeping the 2:1 aspect.
				b.y = a2.y;
				b = MatrixUtils.invert(b, pre);
			}
			res = new SerializablePath(prototype);
			res.transform(MatrixUtils.poly2poly(res.getBounds(), GeometryUtils.rect(a, b)));
		}
		return res;
	}

	public Listener getListener()
	{
		return listener;
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * Returns null when the current type has no fill, so the shape is built without one.
	 */
	private SerializablePaint buildFill()
	{
		SerializablePaint res;
		if (!type.hasFill())
		{
			res = null;
		} else
		{
			res = SerializablePaint.fill(colorFill);
			res.setJoin(join);
		}
		return res;
	}

	/**
	 * Returns null when the current type has no stroke; otherwise it uses the stroke color, width,
	 * join and border fields.
	 */
	private SerializablePaint buildStroke()
	{
		SerializablePaint res;
		if (!type.hasStroke())
		{
			res = null;
		} else
		{
			res = SerializablePaint.stroke(colorStroke, strokeSize, join);
			res.setBorder(border);
		}
		return res;
	}

	/**
	 * The setters only change tool fields; this writes them into the selected shape, resets its
	 * layer, records a shape edit and redraws. Nothing happens when the working layer holds no
	 * shape.
	 */
	public void pushSettings()
	{
		Layer selection = getWorkingLayer();
		if (selection != null)
		{
			Shape shape = selection.getData().getAsDataShape();
			if (shape != null)
			{
				shape.setFill(buildFill());
				shape.setStroke(buildStroke());
				getLayers().resetLayer(selection);
				pushHistory(HistoryType.shape_edit);
				invalidate().all();
			}
		}
	}

	public FillStrokeType getType()
	{
		return type;
	}

	public void setType(FillStrokeType type)
	{
		this.type = type;
	}

	public TransformationSettings getTransformShape()
	{
		return transformShape;
	}

	public int getColorFill()
	{
		return colorFill;
	}

	public void setColorFill(int colorFill)
	{
		this.colorFill = colorFill;
	}

	public int getColorStroke()
	{
		return colorStroke;
	}

	public void setColorStroke(int colorStroke)
	{
		this.colorStroke = colorStroke;
	}

	public float getStrokeSize()
	{
		return strokeSize;
	}

	public void setStrokeSize(float strokeSize)
	{
		this.strokeSize = strokeSize;
	}

	public SerializablePaint.Border getBorder()
	{
		return border;
	}

	public void setBorder(SerializablePaint.Border border)
	{
		this.border = border;
	}

	public Paint.Join getJoin()
	{
		return join;
	}

	public void setJoin(Paint.Join join)
	{
		this.join = join;
	}

	public SerializablePath getPrototype()
	{
		return prototype;
	}

	public void setPrototype(SerializablePath prototype)
	{
		this.prototype = prototype;
	}

	public Region.Op getShapeOp()
	{
		return shapeOp;
	}

	public void setShapeOp(Region.Op shapeOp)
	{
		this.shapeOp = shapeOp;
	}

}
