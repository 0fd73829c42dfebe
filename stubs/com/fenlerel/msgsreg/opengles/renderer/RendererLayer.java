/* Stand-in for the GL renderer (opengles.renderer), which cannot run here: no GL context. */
package com.fenlerel.msgsreg.opengles.renderer;

import android.graphics.RectF;

/** One item of the rendering tree: a program over a texture, drawn in bounds. */
public class RendererLayer {
    private RendererProgram program;
    private RendererTex primary;
    private RectF bounds;

    public RendererLayer(RendererProgram program) {
        this.program = program;
    }

    public void setTexture(TexPrototype slot, RendererTex tex) {
        if (slot == TexPrototype.t0)
            primary = tex;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setProgram(RendererProgram program) {
        this.program = program;
    }

    public RendererProgram getProgram() {
        return program;
    }

    public RendererTex getPrimaryTex() {
        return primary;
    }

    RectF getBounds() {
        return bounds;
    }
}
