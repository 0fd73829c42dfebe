/* Stand-in for the GL renderer (opengles.renderer), which cannot run here: no GL context. */
package com.fenlerel.msgsreg.opengles.renderer;

/** A program made from a prototype, with its parameters (each may be null). */
public class RendererProgram {
    private final RendererParam.NumericParam numeric;
    private final RendererParam.ColorSmartParam color;

    public RendererProgram(Prototype prototype) {
        numeric = prototype.getDefaultPercent() == null ? null : new RendererParam.NumericParam(prototype.getDefaultPercent());
        color = prototype.getDefaultColor() == null ? null : new RendererParam.ColorSmartParam(prototype.getDefaultColor());
    }

    public RendererParam.NumericParam getPrimaryNumericParam() {
        return numeric;
    }

    public RendererParam.ColorSmartParam getColorParam() {
        return color;
    }
}
