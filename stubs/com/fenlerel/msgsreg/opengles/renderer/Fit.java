/* Stand-in for the GL renderer (opengles.renderer), which cannot run here: no GL context. */
package com.fenlerel.msgsreg.opengles.renderer;

/** How a texture is placed in its target. */
public enum Fit {
    fit;

    /**
     * Corners (x,y four times, clockwise from top-left) of a w x h texture fitted, centred, into
     * w2 x h2. The stand-in ignores the rotation and the two flags.
     */
    public static float[] buildPosition(int rotation, boolean a, boolean b, int w, int h, int w2, int h2, Fit fit) {
        float scale = Math.min(w2 / (float) w, h2 / (float) h);
        float l = (w2 - w * scale) / 2, t = (h2 - h * scale) / 2, r = l + w * scale, bottom = t + h * scale;
        return new float[]{l, t, r, t, r, bottom, l, bottom};
    }
}
