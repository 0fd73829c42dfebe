/*
 * Holds the matrix that maps artboard world coordinates to Editor view pixels and derives its
 * inverse on demand. Every change goes through setPosition, which repaints the whole editor, and
 * the getters hand out new matrices, so callers cannot alter the stored one.
 */
package com.fenlerel.msgsreg.editor.editor;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgsreg.editor.model.ProjectContext;

/** Where the artboard sits in the Editor view: worldOnScreen and its inverse. */
public class Zoom {
    private final Editor editor;
    private final Matrix worldOnScreen = new Matrix();

    Zoom(Editor editor) {
        this.editor = editor;
    }

    public Matrix getWorldOnScreen() {
        return new Matrix(worldOnScreen);
    }

    public Matrix getScreenOnWorld() {
        Matrix inverse = new Matrix();
        worldOnScreen.invert(inverse);
        return inverse;
    }

    public Matrix getPosition() {
        return getWorldOnScreen();
    }

    public void setPosition(Matrix position) {
        worldOnScreen.set(position);
        editor.getInvalidator().all();
    }

    /** Fits the artboard, centred, into the view with a small margin. */
    public void fitProject() {
        ProjectContext pc = ProjectContext.get(editor.getContext());
        Rect view = getEditorBounds();
        // Without a project, or before the view has a size, the identity placement is used.
        if (pc == null || view.isEmpty()) {
            setPosition(new Matrix());
            return;
        }
        RectF display = new RectF(view);
        // The margin is a twentieth of the shorter side: a 1000 by 600 view gets a 30 pixel
        // margin, leaving 30..970 by 30..570 to fit into, with the aspect ratio kept by CENTER.
        float margin = Math.min(display.width(), display.height()) / 20f;
        display.inset(margin, margin);
        Matrix fit = new Matrix();
        fit.setRectToRect(new RectF(pc.getProject().getProjectBounds()), display, Matrix.ScaleToFit.CENTER);
        setPosition(fit);
    }

    public Rect getEditorBounds() {
        return new Rect(0, 0, editor.getWidth(), editor.getHeight());
    }

    public float fromScreenToWorld(float screen) {
        return getScreenOnWorld().mapRadius(screen);
    }

    public float fromWorldToScreen(float world) {
        return worldOnScreen.mapRadius(world);
    }
}
