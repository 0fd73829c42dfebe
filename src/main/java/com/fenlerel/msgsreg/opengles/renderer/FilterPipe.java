/*
 * Renders a source bitmap offscreen through a shader program and copies the result into a
 * destination bitmap. The constructor uploads the source as a texture on one layer with the
 * source's bounds, inside a StaticRenderer of the same size. setFilter swaps that layer's program.
 * process renders into a direct byte buffer, copies the buffer into the destination, then calls
 * the listener. After the source pixels change, refreshTexture marks the texture dirty so that the
 * next render reads them again.
 */
package com.fenlerel.msgsreg.opengles.renderer;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.fenlerel.msgsreg.common.utils.MsgsLogger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FilterPipe {

    public static final MsgsLogger logger = MsgsLogger.get(FilterPipe.class);

    private Listener listener;
    private Bitmap source;
    private Bitmap destination;

    private Buffer buffer;
    private RendererLayer layer;
    private StaticRenderer staticRenderer;

    /**
     * FilterPipe used to obtain a filtered bitmap from a source bitmap.
     * The source bitmap is recycled by the destroy function.
     *
     * @param source      The source bitmap.
     * @param destination The destination bitmap.
     * @param listener    The listener for response.
     */
    public FilterPipe(Bitmap source, Bitmap destination, Listener listener) {
        this.listener = listener;
        this.source = source;
        this.destination = destination;
        // Sized from the destination given here. At 100x50 this is 100*50*8 = 40,000 bytes.
        // setDestination grows it for a larger destination.
        this.buffer = ByteBuffer.allocateDirect(destination.getWidth() * destination.getHeight() * 8);

        int w = source.getWidth();
        int h = source.getHeight();
        float[] position = Fit.buildPosition(0, true, false, w, h, w, h, Fit.fit);
        TexResource texResource = TexResource.fromBitmap(source, false);
        RendererTex tex = new RendererTex(texResource, position);
        // The layer starts with no program; setFilter supplies one.
        this.layer = new RendererLayer((RendererProgram) null);
        this.layer.setTexture(TexPrototype.t0, tex);
        this.layer.setBounds(new RectF(0, 0, w, h));

        Renderer renderer = new Renderer();
        renderer.addItem(this.layer);
        // The offscreen renderer takes the source's size, while the buffer above takes the
        // destination's size.
        staticRenderer = new StaticRenderer(w, h);
        staticRenderer.setRenderer(renderer);
    }

    public Bitmap getSource() {
        return source;
    }

    public Bitmap getDestination() {
        return destination;
    }

    public void refreshTexture() {
        this.layer.getPrimaryTex().getTexResource().setDirty(true);
    }

    public void setDestination(Bitmap destination) {
        this.destination = destination;
        if (buffer.capacity() < destination.getWidth() * destination.getHeight() * 8)
            this.buffer = ByteBuffer.allocateDirect(destination.getWidth() * destination.getHeight() * 8);
    }

    public void process() {
        // The position is reset before rendering so output is written from the start. It is reset
        // again afterwards because copyPixelsFromBuffer reads from the buffer's current position.
        this.buffer.position(0);
        this.staticRenderer.process(this.buffer);
        this.buffer.position(0);
        this.destination.copyPixelsFromBuffer(this.buffer);
        // The listener runs on the calling thread once the destination holds the new pixels.
        this.listener.onProcessed();
    }

    public void setFilter(PrototypeDescriptor descriptor) {
        // Each call builds a new RendererProgram from the descriptor's prototype.
        this.layer.setProgram(new RendererProgram(descriptor.getPrototype()));
    }

    public RendererProgram getProgram() {
        return this.layer.getProgram();
    }

    public void destroy() {
        // Only the source is recycled and cleared, while the destination stays with the caller;
        // getSource returns null after this.
        source.recycle();
        source = null;
    }

    public interface Listener {
        void onProcessed();
    }
}
