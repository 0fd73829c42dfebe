/*
 * Stores the settings of a textured brush as plain fields with getters and setters. The setters do
 * no checks, so any float, including a negative one, is stored as given. A fresh object has every
 * value at zero or false except spacing.
 */
package com.fenlerel.msgsreg.common.serialize;

import java.io.Serializable;

/**
 * Settings of a textured brush: angle and jitters in radians, spacing as a part of the size.
 */
public class SerializableBrushSettings implements Serializable {
    /**
     * A fixed version number, so stored settings keep deserializing as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private float angle;
    private float scatter;
    /**
     * Spacing defaults to a quarter of the brush size, so a brush of size 40 places stamps 10
     * units apart.
     */
    private float spacing = 0.25f;
    private float opacityJitter;
    private float sizeJitter;
    private float angleJitter;
    /**
     * Both flags start false, so dynamics and auto-orientation are off unless they are set.
     */
    private boolean dynamics;
    private boolean autoOrient;

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getScatter() {
        return scatter;
    }

    public void setScatter(float scatter) {
        this.scatter = scatter;
    }

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public float getOpacityJitter() {
        return opacityJitter;
    }

    public void setOpacityJitter(float opacityJitter) {
        this.opacityJitter = opacityJitter;
    }

    public float getSizeJitter() {
        return sizeJitter;
    }

    public void setSizeJitter(float sizeJitter) {
        this.sizeJitter = sizeJitter;
    }

    public float getAngleJitter() {
        return angleJitter;
    }

    public void setAngleJitter(float angleJitter) {
        this.angleJitter = angleJitter;
    }

    public boolean getDynamics() {
        return dynamics;
    }

    public void setDynamics(boolean dynamics) {
        this.dynamics = dynamics;
    }

    public boolean getAutoOrient() {
        return autoOrient;
    }

    public void setAutoOrient(boolean autoOrient) {
        this.autoOrient = autoOrient;
    }
}
