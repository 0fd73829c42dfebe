/*
 * Saves and restores the eight settings of one brush preset in the private "brush_settings"
 * preferences. Each key is the preset's enum name, an underscore and the setting name, so pencil's
 * spacing is stored under "pencil_spacing". Loading starts from the preset's defaults and then
 * overlays the stored values. Storing writes all eight keys in one editor.
 */
package com.fenlerel.msgsreg.editor.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlerel.msgsreg.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgsreg.editor.brushes.Brush;

/** Keeps each brush preset's settings, as the user last set them, in SharedPreferences. */
public final class BrushManager {
    private static final String PREFS = "brush_settings";

    /**
     * Private constructor: the class only offers static methods.
     */
    private BrushManager() {
    }

    public static Brush createBrushObject(SerializableBrushSettings settings) {
        return new Brush(settings);
    }

    /** The stored settings of the preset, or its defaults when none are stored. */
    public static SerializableBrushSettings loadSettingsForDefault(Context context, BrushSettingsDefaults defaults) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SerializableBrushSettings settings = defaults.build();
        String key = defaults.name() + "_";
        // Spacing serves as the marker for "this preset was stored before". A preset never stored
        // gets its defaults unchanged. If another single key is missing, that get falls back to
        // the default already in settings.
        if (!prefs.contains(key + "spacing"))
            return settings;
        settings.setAngle(prefs.getFloat(key + "angle", settings.getAngle()));
        settings.setScatter(prefs.getFloat(key + "scatter", settings.getScatter()));
        settings.setSpacing(prefs.getFloat(key + "spacing", settings.getSpacing()));
        settings.setOpacityJitter(prefs.getFloat(key + "opacityJitter", settings.getOpacityJitter()));
        settings.setSizeJitter(prefs.getFloat(key + "sizeJitter", settings.getSizeJitter()));
        settings.setAngleJitter(prefs.getFloat(key + "angleJitter", settings.getAngleJitter()));
        settings.setDynamics(prefs.getBoolean(key + "dynamics", settings.getDynamics()));
        settings.setAutoOrient(prefs.getBoolean(key + "autoOrient", settings.getAutoOrient()));
        return settings;
    }

    public static void storeSettingsForDefault(Context context, BrushSettingsDefaults defaults, SerializableBrushSettings settings) {
        String key = defaults.name() + "_";
        // The keys must match those read in loadSettingsForDefault. apply updates the in-memory
        // preferences at once and writes to disk later, so a load right after a store already sees
        // the new values.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putFloat(key + "angle", settings.getAngle())
                .putFloat(key + "scatter", settings.getScatter())
                .putFloat(key + "spacing", settings.getSpacing())
                .putFloat(key + "opacityJitter", settings.getOpacityJitter())
                .putFloat(key + "sizeJitter", settings.getSizeJitter())
                .putFloat(key + "angleJitter", settings.getAngleJitter())
                .putBoolean(key + "dynamics", settings.getDynamics())
                .putBoolean(key + "autoOrient", settings.getAutoOrient())
                .apply();
    }
}
