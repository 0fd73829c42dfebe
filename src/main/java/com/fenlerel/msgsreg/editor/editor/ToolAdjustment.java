/*
 * Edits the effect of the working layer and keeps a local undo history of effect snapshots while
 * the tool is active. onToolStart must run first: it captures the layer and records the starting
 * effect. setEffect changes the layer, pushVersion records a step, and undo or redo reloads a
 * Version. onToolFinish commits one adjust entry to the editor history only if there is something
 * to undo, then drops the layer.
 */
package com.fenlerel.msgsreg.editor.editor;

import android.graphics.PointF;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgsreg.editor.layers.Effect;
import com.fenlerel.msgsreg.editor.layers.Layer;
import com.fenlerel.msgsreg.editor.model.HistoryType;

public class ToolAdjustment extends Tool {
    private Layer selection;
    private Listener listener;

    protected ToolAdjustment(Editor editor) {
        super(R.string.tools_set_adjustments, editor);
    }

    @Override
    public void onToolStart() {
        selection = getWorkingLayer();
        setLocalHistory(new LocalHistory(new Version()));
    }

    @Override
    public void onToolFinish(ToolFinishListener listener) {
        // The parameter shadows the listener field, so this uses the finish callback, not the
        // tool's Listener.
        if(canUndo())
            pushHistory(HistoryType.adjust);

        selection = null;

        listener.onToolFinished();
    }

    @Override
    protected void handleTap(PointF point) {
        listener.onCloseRequested();
    }

    public void setEffect(Effect effect) {
        // Without a working layer, nothing happens; the same check makes getEffect return null and
        // isEnabled false.
        if(selection == null)
            return;

        selection.setEffect(effect);

        invalidate().layer(selection);
    }

    public void pushVersion() {
        // Snapshots whatever effect the layer has at this moment; callers push after each change
        // they want undoable.
        getLocalHistory().push(new Version());
    }

    public void reset() {
        setEffect(null);
    }

    public boolean isEnabled() {
        return selection != null && selection.isVisible();
    }

    public Effect getEffect() {
        return selection == null ? null : selection.getEffect();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static interface Listener {
        void onCloseRequested();
        void onEffectChanged();
    }

    public class Version implements LocalHistoryVersion {
        /**
         * Captured when the Version is built, so each snapshot keeps the effect that was current
         * then.
         */
        private Effect effect = getEffect();

        @Override
        public void release () {}

        @Override
        public void load() {
            selection.setEffect(effect);
            listener.onEffectChanged();
            // Redraws the whole view, not only the layer, after restoring the snapshot.
            invalidate().all();
        }
    }
}
