/* Stand-in for the GL renderer (opengles.renderer), which cannot run here: no GL context. */
package com.fenlerel.msgsreg.opengles.renderer;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

/** A filter offered to the user: a title and its program prototype. */
public class PrototypeDescriptor {
    private final String title;
    private final Prototype prototype;

    public PrototypeDescriptor(String title, Prototype prototype) {
        this.title = title;
        this.prototype = prototype;
    }

    /** The filters the stand-in offers (all pass the pixels through). */
    public static List<PrototypeDescriptor> getAll() {
        return Arrays.asList(
                new PrototypeDescriptor("Brightness", new Prototype(50, null)),
                new PrototypeDescriptor("Tint", new Prototype(50, Color.RED)),
                new PrototypeDescriptor("Grayscale", new Prototype(null, null)));
    }

    public String getTitle() {
        return title;
    }

    public Prototype getPrototype() {
        return prototype;
    }
}
