/*
 * Every preset carries eight starting values and the set of settings its controls should show.
 * build creates a new SerializableBrushSettings from those values on each call, so a caller can
 * change the result without altering the preset. BrushManager uses build as the baseline before it
 * overlays stored values. isRelevant is a plain membership test on the preset's set.
 */
package com.fenlerel.msgsreg.editor.settings;

import com.fenlerel.msgsreg.common.serialize.SerializableBrushSettings;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/** The textured brush presets: their starting settings and the settings worth showing. */
public enum BrushSettingsDefaults {
    /**
     * The arguments run in the constructor's order: angle, scatter, spacing, opacityJitter,
     * sizeJitter, angleJitter, dynamics, autoOrient, then the relevant settings. For pencil that
     * means scatter 0.1, spacing 0.1, opacityJitter 0.3, with dynamics and autoOrient both off.
     */
    pencil(0, 0.1f, 0.1f, 0.3f, 0.1f, 1.57f, false, false,
            Setting.scatter, Setting.spacing, Setting.opacityJitter, Setting.sizeJitter),
    inkpen(0, 0, 0.1f, 0, 0, 0, true, true,
            Setting.spacing, Setting.dynamic, Setting.autoangle),
    brushpen(0.785f, 0, 0.1f, 0, 0.2f, 0, true, false,
            Setting.angle, Setting.spacing, Setting.sizeJitter, Setting.dynamic, Setting.autoangle),
    crayon(0, 0.5f, 0.15f, 0.6f, 0.5f, 1.57f, false, false,
            Setting.scatter, Setting.spacing, Setting.opacityJitter, Setting.sizeJitter, Setting.angleJitter),
    airbrush(0, 1.5f, 0.1f, 0.9f, 1, 1.57f, false, false,
            Setting.scatter, Setting.spacing, Setting.opacityJitter, Setting.sizeJitter),
    watercolor(0, 0.3f, 0.2f, 0.7f, 0.8f, 1.57f, true, false,
            Setting.scatter, Setting.spacing, Setting.opacityJitter, Setting.sizeJitter, Setting.angleJitter, Setting.dynamic);

    public enum Setting {
        angle, scatter, spacing, angleJitter, opacityJitter, sizeJitter, autoangle, dynamic
    }

    private final float angle, scatter, spacing, opacityJitter, sizeJitter, angleJitter;
    private final boolean dynamics, autoOrient;
    private final Set<Setting> relevant;

    BrushSettingsDefaults(float angle, float scatter, float spacing, float opacityJitter, float sizeJitter, float angleJitter,
                          boolean dynamics, boolean autoOrient, Setting... relevant) {
        this.angle = angle;
        this.scatter = scatter;
        this.spacing = spacing;
        this.opacityJitter = opacityJitter;
        this.sizeJitter = sizeJitter;
        this.angleJitter = angleJitter;
        this.dynamics = dynamics;
        this.autoOrient = autoOrient;
        // EnumSet.copyOf throws IllegalArgumentException for an empty collection, so every
        // constant must list at least one Setting.
        this.relevant = EnumSet.copyOf(Arrays.asList(relevant));
    }

    public SerializableBrushSettings build() {
        SerializableBrushSettings settings = new SerializableBrushSettings();
        settings.setAngle(angle);
        settings.setScatter(scatter);
        settings.setSpacing(spacing);
        settings.setOpacityJitter(opacityJitter);
        settings.setSizeJitter(sizeJitter);
        settings.setAngleJitter(angleJitter);
        settings.setDynamics(dynamics);
        settings.setAutoOrient(autoOrient);
        return settings;
    }

    public boolean isRelevant(Setting setting) {
        return relevant.contains(setting);
    }
}
