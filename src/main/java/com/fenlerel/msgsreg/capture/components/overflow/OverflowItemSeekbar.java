/*
 * Popup entry showing a titled SeekBar; the subclass supplies its starting value and change
 * listener.
 */
package com.fenlerel.msgsreg.capture.components.overflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerel.msgsreg.camera.R;

public abstract class OverflowItemSeekbar
        implements OverflowItem {

    private int title;

    public OverflowItemSeekbar() {
    }

    public OverflowItemSeekbar(int title) {
        this.title = title;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    @Override
    public View getView(Context context, ViewGroup parent, final OverflowPopup popup) {
        // With the null parent the popup passes, the cast applies to the layout's root. Progress
        // is set before the listener is attached, so the initial value never reaches the listener.
        // title is a string resource id.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.overflow_item_seekbar, parent);
        ((TextView) view.findViewById(R.id.text)).setText(title);
        ((SeekBar) view.findViewById(R.id.seek_bar)).setProgress(getInitialProgress());
        ((SeekBar) view.findViewById(R.id.seek_bar)).setOnSeekBarChangeListener(getListener());
        return view;
    }

    protected abstract int getInitialProgress();

    protected abstract SeekBar.OnSeekBarChangeListener getListener();
}
