package com.fenlerel.msgsreg.common.transform.magnets;

import java.io.Serializable;

/**
 * How a mover may be transformed: with or without rotation, and scaled freely or keeping its
 * aspect ratio (locked).
 */
public class TransformationSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Type {
        unlocked, locked
    }

    private final boolean rotation;
    private Type type;

    public TransformationSettings(boolean rotation, Type type) {
        this.rotation = rotation;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isRotation() {
        return rotation;
    }
}
