/* Stand-in for the GL renderer (opengles.renderer), which cannot run here: no GL context. */
package com.fenlerel.msgsreg.opengles.renderer;

/** A filter program's description: the parameters it takes (null = none). */
public class Prototype {
    private final Integer defaultPercent;
    private final Integer defaultColor;

    public Prototype(Integer defaultPercent, Integer defaultColor) {
        this.defaultPercent = defaultPercent;
        this.defaultColor = defaultColor;
    }

    Integer getDefaultPercent() {
        return defaultPercent;
    }

    Integer getDefaultColor() {
        return defaultColor;
    }
}
