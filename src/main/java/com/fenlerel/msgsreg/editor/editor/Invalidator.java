package com.fenlerel.msgsreg.editor.editor;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Looper;

import com.fenlerel.msgsreg.editor.layers.Layer;

/**
 * Marks the Editor for redraw (the whole view: platforms since API 28 redraw all of it anyway).
 * World changes also tell the current tool to refresh what it edits before the next frame;
 * screen changes only redraw feedback. Safe to call from a worker thread (filters run on one).
 */
public class Invalidator {
    private final Editor editor;
    private boolean layersDirty = true;

    Invalidator(Editor editor) {
        this.editor = editor;
    }

    /** True once after a world change; clears the flag. */
    boolean takeLayersDirty() {
        boolean dirty = layersDirty;
        layersDirty = false;
        return dirty;
    }

    private void redraw() {
        if (Looper.myLooper() == Looper.getMainLooper())
            editor.invalidate();
        else
            editor.postInvalidate();
    }

    public void all() {
        layersDirty = true;
        redraw();
    }

    public void layer(Layer layer) {
        all();
    }

    public void onScreen(PointF point, float radius) {
        redraw();
    }

    public void onScreen(Rect rect) {
        redraw();
    }

    public void onWorld(Rect rect) {
        all();
    }

    public void onWorld(Region region) {
        all();
    }

    public void onWorld(Rect rect, float margin) {
        all();
    }

    public void onWorld(RectF rect, float margin) {
        all();
    }

    public void onWorld(Path path, float margin) {
        all();
    }

    public void onWorld(PointF point, float radius) {
        all();
    }
}
