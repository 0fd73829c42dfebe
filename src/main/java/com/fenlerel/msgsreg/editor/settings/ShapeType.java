/*
 * Each call to getPrototype returns a new path, so a caller may change it freely.
 */
package com.fenlerel.msgsreg.editor.settings;

import android.graphics.RectF;

import com.fenlerel.msgsreg.common.serialize.SerializablePath;

/** Selection and shape kinds; each gives its outline in a 100 x 100 box (lasso: none, freehand). */
public enum ShapeType {
    rectangle, rounded_rectangle, oval, lasso;

    public SerializablePath getPrototype() {
        RectF box = new RectF(0, 0, 100, 100);
        SerializablePath path = new SerializablePath();
        switch (this) {
            case rectangle:
                path.addRect(box);
                break;
            case rounded_rectangle:
                // The corner radius is 20 on both axes, which is one fifth of the box's side.
                path.addRoundRect(box, 20, 20);
                break;
            case oval:
                path.addOval(box);
                break;
            // Lasso reaches this branch, and so would any constant added later without its own
            // case.
            default:
                return null;
        }
        return path;
    }
}
