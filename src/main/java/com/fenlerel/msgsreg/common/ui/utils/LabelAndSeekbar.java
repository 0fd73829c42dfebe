/*
 * A vertical pair made of a label, taken from android:text, and a SeekBar whose 0..1000 progress
 * maps linearly onto the adapter's [min, max]. The value lives in the Adapter: update moves the
 * bar to it, and user drags report the mapped value back through onValueChanged.
 */
package com.fenlerel.msgsreg.common.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A label (android:text) above a SeekBar that maps to the adapter's [min, max] value.
 */
public class LabelAndSeekbar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * Subclasses fix the range in the constructor and own the value; the outer class reads min and
     * max directly.
     */
    public abstract static class Adapter {
        private final float min;
        private final float max;

        protected Adapter(float min, float max) {
            this.min = min;
            this.max = max;
        }

        protected abstract float getValue();

        protected abstract void onValueChanged(float value);
    }

    private static final int STEPS = 1000;
    private final SeekBar seekBar;
    private Adapter adapter;

    public LabelAndSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView label = new TextView(context);
        // Reads android:text from the layout attributes; the array must be recycled after use.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        label.setText(a.getText(0));
        a.recycle();
        addView(label);
        seekBar = new SeekBar(context);
        seekBar.setMax(STEPS);
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        update();
    }

    /** Moves the bar to the adapter's value. */
    public void update() {
        if (adapter != null) {
            // For example, range 0..2 with value 0.5 gives progress round(0.25 × 1000) = 250.
            seekBar.setProgress(Math.round((adapter.getValue() - adapter.min) / (adapter.max - adapter.min) * STEPS));
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only drags by the user are reported; setProgress from update arrives with fromUser
        // false. Progress 250 on 0..2 gives 0.5.
        if (fromUser && adapter != null) {
            adapter.onValueChanged(adapter.min + (adapter.max - adapter.min) * progress / STEPS);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {}

    @Override
    public void onStopTrackingTouch(SeekBar bar) {}
}
