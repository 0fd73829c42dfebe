/*
 * Names a font by a display title and a family string, with three shared constants for the generic
 * families. It stores only strings, and getTypeface creates a normal-style Typeface from the
 * family every time it is called.
 */
package com.fenlerel.msgsreg.common.serialize;

import android.graphics.Typeface;

import java.io.Serializable;

/**
 * A font by title and family name; the Typeface is made from the family when asked for.
 */
public class SerializableFont implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final SerializableFont SANS_SERIF = new SerializableFont("Sans Serif", "sans-serif");
    public static final SerializableFont SERIF = new SerializableFont("Serif", "serif");
    public static final SerializableFont MONOSPACE = new SerializableFont("Monospace", "monospace");

    private final String title;
    private final String family;

    public SerializableFont(String title, String family) {
        this.title = title;
        this.family = family;
    }

    public String getTitle() {
        return title;
    }

    public Typeface getTypeface() {
        // Typeface is not Serializable, so it is created on demand rather than kept in a field.
        return Typeface.create(family, Typeface.NORMAL);
    }
}
