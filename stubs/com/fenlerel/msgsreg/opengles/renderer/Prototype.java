/* Stand-in for the GL renderer (opengles.renderer), which cannot run here: no GL context. */
package com.fenlerel.msgsreg.opengles.renderer;

/** A filter program's description: its name and the parameters it takes (null = none). */
public class Prototype {
    private final String name;
    private final Integer defaultPercent;
    private final Integer defaultColor;

    public Prototype(String name, Integer defaultPercent, Integer defaultColor) {
        this.name = name;
        this.defaultPercent = defaultPercent;
        this.defaultColor = defaultColor;
    }

    public String getName() {
        return name;
    }

    Integer getDefaultPercent() {
        return defaultPercent;
    }

    Integer getDefaultColor() {
        return defaultColor;
    }
}
