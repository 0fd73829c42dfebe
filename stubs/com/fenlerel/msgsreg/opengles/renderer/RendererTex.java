/* Stand-in for the GL renderer (opengles.renderer), which cannot run here: no GL context. */
package com.fenlerel.msgsreg.opengles.renderer;

/** A texture resource placed by corner positions. */
public class RendererTex {
    private final TexResource texResource;
    private final float[] position;

    public RendererTex(TexResource texResource, float[] position) {
        this.texResource = texResource;
        this.position = position;
    }

    public TexResource getTexResource() {
        return texResource;
    }

    float[] getPosition() {
        return position;
    }
}
