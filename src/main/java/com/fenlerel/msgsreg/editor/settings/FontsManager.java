/*
 * Builds a fixed list of ten fonts when constructed: first the three SerializableFont constants,
 * then seven more, each made from a display title and a family name string. getFonts returns a
 * read-only view of that list, so callers cannot add, remove or reorder entries. The list's order
 * is the order written here.
 */
package com.fenlerel.msgsreg.editor.settings;

import android.content.Context;

import com.fenlerel.msgsreg.common.serialize.SerializableFont;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The fonts the text tool offers: the platform's typeface families. */
public class FontsManager {
    private final List<SerializableFont> fonts = new ArrayList<SerializableFont>();

    public FontsManager(Context context) {
        fonts.add(SerializableFont.SANS_SERIF);
        fonts.add(SerializableFont.SERIF);
        fonts.add(SerializableFont.MONOSPACE);
        // The second argument is the family name passed as text; nothing here checks that the
        // device has that family.
        fonts.add(new SerializableFont("Sans Serif Condensed", "sans-serif-condensed"));
        fonts.add(new SerializableFont("Sans Serif Light", "sans-serif-light"));
        fonts.add(new SerializableFont("Sans Serif Medium", "sans-serif-medium"));
        fonts.add(new SerializableFont("Serif Monospace", "serif-monospace"));
        fonts.add(new SerializableFont("Casual", "casual"));
        fonts.add(new SerializableFont("Cursive", "cursive"));
        fonts.add(new SerializableFont("Small Capitals", "sans-serif-smallcaps"));
    }

    public List<SerializableFont> getFonts() {
        // The view is backed by the list and is not a copy.
        return Collections.unmodifiableList(fonts);
    }
}
