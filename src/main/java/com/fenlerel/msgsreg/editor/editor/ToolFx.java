/*
 * Previews a shader filter on the working layer's bitmap in place, then commits or reverts it.
 * Setting a descriptor, or starting the tool, builds a one-layer renderer whose input texture is a
 * snapshot of the layer pixels. It renders into a direct buffer and copies the result over the
 * layer's own bitmap. Parameter changes go through update, which re-renders and records a local
 * history Version. applyFilter commits the bitmap as new pixel data and refreshes the snapshot.
 * destroyFilter copies the snapshot back, so leaving without applying restores the layer, and
 * leaving after applying keeps the filtered pixels.
 */
package com.fenlerel.msgsreg.editor.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgsreg.common.ui.dlg.TaskWithSpinner;
import com.fenlerel.msgsreg.editor.layers.Layer;
import com.fenlerel.msgsreg.editor.layers.Pixels;
import com.fenlerel.msgsreg.editor.model.HistoryType;
import com.fenlerel.msgsreg.opengles.renderer.Fit;
import com.fenlerel.msgsreg.opengles.renderer.PrototypeDescriptor;
import com.fenlerel.msgsreg.opengles.renderer.Renderer;
import com.fenlerel.msgsreg.opengles.renderer.RendererLayer;
import com.fenlerel.msgsreg.opengles.renderer.RendererParam;
import com.fenlerel.msgsreg.opengles.renderer.RendererProgram;
import com.fenlerel.msgsreg.opengles.renderer.RendererTex;
import com.fenlerel.msgsreg.opengles.renderer.StaticRenderer;
import com.fenlerel.msgsreg.opengles.renderer.TexPrototype;
import com.fenlerel.msgsreg.opengles.renderer.TexResource;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ToolFx
		extends Tool
{

	public static interface Listener
	{
		public void onValuesChanged();

		public void onCloseRequested();
	}

	public static interface OnFilterAppliedListener
	{
		public void onFilterApplied();
	}

	private PrototypeDescriptor descriptor;
	private StaticRenderer staticRenderer;

	private RendererParam.NumericParam paramNumber;
	private RendererParam.ColorSmartParam paramColor;

	/**
	 * destination is the layer's own bitmap, overwritten by every render; original is a private
	 * snapshot used as filter input and for restoring.
	 */
	private Bitmap destination;
	private Bitmap original;
	/**
	 * Direct buffer shared by rendering and restoring; its position is rewound to 0 before every
	 * copy.
	 */
	private Buffer buffer;

	private Listener listener;


	protected ToolFx(Editor editor)
	{
		super(R.string.tools_set_filter, editor);
	}

	public void setPrototypeDescriptor(PrototypeDescriptor descriptor)
	{
		// Tear down first so the previous filter's pixels are restored before the new descriptor
		// snapshots the layer.
		destroyFilter();
		this.descriptor = descriptor;
		initFilter();
	}

	public boolean isEnabled()
	{
		return getWorkingLayer() != null;
	}

	public PrototypeDescriptor getDescriptor()
	{
		return descriptor;
	}

	public boolean hasNumericParam()
	{
		return paramNumber != null;
	}

	public boolean hasColorParam()
	{
		return paramColor != null;
	}

	/**
	 * Precondition: hasNumericParam() is true, otherwise paramNumber is null; the color accessors
	 * below need hasColorParam() in the same way.
	 */
	public void setNumericPercent(int percent)
	{
		paramNumber.setPercent(percent);
	}

	public void setColorValue(int value)
	{
		paramColor.setValue(value);
	}

	public int getNumericPercent()
	{
		return paramNumber.getPercent();
	}

	public int getColorValue()
	{
		return paramColor.getValue().intValue();
	}

	private void initFilter()
	{
		if (descriptor != null)
		{
			Layer selection = getWorkingLayer();
			if (selection != null)
			{
				// Convert to image if needed.
				if (selection.getData().getAsDataPixels() == null)
				{
					// Layers without pixel data are converted so there is a bitmap to filter.
					selection.convertToImageLayer();
				}
				// Abort if not an image.
				if (selection.getData().getAsDataPixels().getBitmap() == null)
				{
					// Without a bitmap no filter state is built, so destination and staticRenderer
					// stay null and update, applyFilter and destroyFilter do nothing.
					return;
				}
				// Create program and link it with local parameters.
				RendererProgram program = new RendererProgram(descriptor.getPrototype());
				this.paramNumber = program.getPrimaryNumericParam();
				this.paramColor = program.getColorParam();
				// Keep a copy of the original image data.
				this.destination = selection.getData().getAsDataPixels().getBitmap();
				// Snapshot the current pixels into a new ARGB_8888 bitmap of the same size.
				this.original = Bitmap.createBitmap(this.destination.getWidth(), this.destination.getHeight(), Bitmap.Config.ARGB_8888);
				new Canvas(this.original).drawBitmap(destination, 0, 0, null);
				// Allocates 8 bytes per pixel, twice the 4 bytes of ARGB_8888; for example a
				// 100x50 image gets 40000 bytes.
				this.buffer = ByteBuffer.allocateDirect(this.destination.getWidth() * this.destination.getHeight() * 8);
				// Allocate tex resource, i.e. input image.
				int width = original.getWidth();
				int height = original.getHeight();
				float[] texPosition = Fit.buildPosition(0, true, false, width, height, width, height, Fit.fit);
				// The texture is built from original, not destination, so each render reads the
				// snapshot rather than the previous preview.
				TexResource texResource = TexResource.fromBitmap(original, false);
				RendererTex texture = new RendererTex(texResource, texPosition);
				// Create simple rendering tree.
				RendererLayer rendererLayer = new RendererLayer(program);
				rendererLayer.setTexture(TexPrototype.t0, texture);
				rendererLayer.setBounds(new RectF(0, 0, width, height));
				Renderer renderer = new Renderer();
				renderer.addItem(rendererLayer);
				this.staticRenderer = new StaticRenderer(width, height);
				this.staticRenderer.setRenderer(renderer);
				// The initial version holds the parameter values before any change, so undo can
				// return to them.
				setLocalHistory(new LocalHistory(new Version()));
				// Renders the first preview right away with the program's starting parameter
				// values.
				processImage();
			}
		}
	}

	private void destroyFilter()
	{
		// Don't release storage. It's not owned by us.
		// Restore the original pixels and reset pointers.
		if (this.destination != null)
		{
			// Restoring goes through the buffer: the snapshot is written into it, the buffer is
			// rewound, and its bytes are copied over the layer bitmap.
			buffer.position(0);
			original.copyPixelsToBuffer(buffer);
			buffer.position(0);
			destination.copyPixelsFromBuffer(buffer);

			this.paramNumber = null;
			this.paramColor = null;
			this.destination = null;
			this.original = null;
			this.buffer = null;
			this.staticRenderer = null;

			// Layers are reset and everything is redrawn so the restored pixels show.
			getLayers().resetAll();
			invalidate().all();
		}
	}

	@Override
	public void onToolStart()
	{
		initFilter();
	}

	@Override
	public void onToolFinish(ToolFinishListener listener)
	{
		destroyFilter();
		listener.onToolFinished();
	}

	@Override
	protected void handleTap(PointF world)
	{
		listener.onCloseRequested();
	}


	/**
	 * Returns each existing parameter to its default; update then re-renders and records a version
	 * before the listener, which must be set, is told.
	 */
	public void reset()
	{
		if (hasNumericParam())
		{
			setNumericPercent(paramNumber.getDefaultPercent());
		}
		if (hasColorParam())
		{
			setColorValue(paramColor.getDefaultColor());
		}
		update();
		listener.onValuesChanged();
	}

	/**
	 * Runs the commit inside a TaskWithSpinner and calls the listener from postExecute once it has
	 * finished.
	 */
	public void applyFilter(final OnFilterAppliedListener listener)
	{
		new TaskWithSpinner(getContext(), R.string.common_please_wait)
		{
			@Override
			protected void executeTask()
			{
				applyFilter();
			}

			@Override
			protected void postExecute()
			{
				listener.onFilterApplied();
			}
		}.start();
	}

	private void applyFilter()
	{
		if (destination != null)
		{
			Layer selection = getWorkingLayer();
			// Wraps the filtered bitmap as the layer's new pixel data, keeping the placement from
			// the old data's getDataOnWorld.
			selection.setData(new Pixels(destination, selection.getData().getDataOnWorld()));
			// Local history restarts at the committed values before the fx entry is pushed.
			setLocalHistory(new LocalHistory(new Version()));
			pushHistory(HistoryType.fx);
			invalidate().all();
			// original now matches the applied pixels, so a later destroyFilter keeps the filter
			// instead of reverting it.
			original.eraseColor(0);
			new Canvas(original).drawBitmap(destination, 0, 0, new Paint());
		}
	}

	public void update()
	{
		// Does nothing until initFilter has built a renderer.
		if (staticRenderer != null)
		{
			processImage();
			getLocalHistory().push(new Version());
			invalidate().all();
		}
	}

	/**
	 * Needs buffer, renderer and destination from initFilter; renders into the buffer from its
	 * start, then copies it over the layer bitmap.
	 */
	private void processImage()
	{
		buffer.position(0);
		staticRenderer.process(buffer);
		buffer.position(0);
		destination.copyPixelsFromBuffer(buffer);
		invalidate().all();
	}

	private class Version
			implements LocalHistoryVersion
	{
		/**
		 * Values captured at construction; a field stays 0 when its parameter does not exist, and
		 * load skips it then.
		 */
		private int color;
		private int number;

		private Version()
		{
			if (hasColorParam())
			{
				this.color = getColorValue();
			}
			if (hasNumericParam())
			{
				this.number = getNumericPercent();
			}
		}

		@Override
		public void load()
		{
			if (hasColorParam())
			{
				setColorValue(color);
			}
			if (hasNumericParam())
			{
				setNumericPercent(number);
			}
			processImage();
			listener.onValuesChanged();
		}

		@Override
		public void release()
		{
			// trivial case
		}
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * Applies a filter with its starting values in one background step. Setting the descriptor
	 * builds and renders it, applyFilter commits and refreshes the snapshot, and clearing the
	 * descriptor restores that snapshot, which already holds the filtered pixels.
	 */
	public void applyAsap(final PrototypeDescriptor descriptor, final OnFilterAppliedListener listener)
	{
		new TaskWithSpinner(getContext(), R.string.common_please_wait)
		{

			@Override
			protected void executeTask()
			{
				setPrototypeDescriptor(descriptor);
				applyFilter();
				setPrototypeDescriptor(null);
			}

			@Override
			protected void postExecute()
			{
				listener.onFilterApplied();
			}
		}.start();
	}
}
