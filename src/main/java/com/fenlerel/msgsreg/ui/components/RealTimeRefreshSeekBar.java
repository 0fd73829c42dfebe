/*
 * An abstract SeekBar that routes its own change events to onProgress, onStart and onStop. After
 * every progress change it also invalidates the editor so the preview redraws live. It finds the
 * editor lazily, through PerspectiveManager when that exists, otherwise by searching the view tree
 * from the root view, and keeps the first one found. It registers itself as its own listener, so
 * setting another listener would cut off these callbacks.
 */
package com.fenlerel.msgsreg.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fenlerel.msgsreg.editor.Editor;
import com.fenlerel.msgsreg.ui.editor.PerspectiveManager;

public abstract class RealTimeRefreshSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private Editor editor;

    public RealTimeRefreshSeekBar(Context context) {
        super(context);
        init();
    }

    public RealTimeRefreshSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnSeekBarChangeListener(this);
    }

    public abstract void onProgress(int progress);

    public abstract void onStart(int progress);

    public abstract void onStop(int progress);

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so changes made in code also trigger onProgress and a redraw.
        onProgress(progress);
        if (getEditor() != null) {
            getEditor().invalidate();
        }
    }

    /**
     * A cached editor is always reused; while none has been found, the lookup runs again on every
     * progress change.
     */
    private synchronized Editor getEditor() {

        if(PerspectiveManager.get(getContext()) == null) {
            View v = getRootView();
            this.editor = (this.editor == null) ? findEditor(v) : this.editor;
            return this.editor;
        }

        this.editor = this.editor == null ? PerspectiveManager.get(getContext()).getEditor() : this.editor;
        return this.editor;
    }

    private Editor findEditor(View v) {
        // A depth-first search that returns the first Editor in child order; a null view falls
        // through to the cast and also yields null.
        if (v != null && !(v instanceof Editor)) {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    Editor editor = findEditor(vg.getChildAt(i));
                    if (editor != null) {
                        return editor;
                    }
                }
            }
            return null;
        } else {
            return (Editor) v;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        onStart(seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onStop(seekBar.getProgress());
    }
}
