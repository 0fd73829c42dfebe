package com.fenlerel.msgsreg.common.serialize;

import android.graphics.Paint;

import java.io.Serializable;

/**
 * A colour a paint can be given; its opacity is also read and set as a percentage.
 */
public abstract class SerializableColor implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract int getAlphaPercent();

    public abstract void setAlphaPercent(int percent);

    public abstract void applyTo(Paint paint);
}
