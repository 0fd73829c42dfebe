/*
 * Makes a colour matrix serializable by writing only its values array and setting it back on read.
 * On deserialization the no-arg constructor of the first non-serializable superclass runs first,
 * so set replaces the identity values that ColorMatrix starts with.
 */
package com.fenlerel.msgsreg.editor.layers;

import android.graphics.ColorMatrix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * colour adjustment of a layer; serialized through its matrix values
 */
public class Effect extends ColorMatrix implements Serializable {

    private static final long serialVersionUID = 1L;

    public Effect(ColorMatrix src) {
        super(src);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(getArray().clone());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        set((float[]) in.readObject());
    }
}
