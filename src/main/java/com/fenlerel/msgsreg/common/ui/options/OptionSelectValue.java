/*
 * A button that shows a number and drops down a SeekBar for editing it. The range comes from the
 * minValue and maxValue attributes, and the bar's 0..1000 progress maps linearly onto it. The
 * value lives in the Listener: user drags call setValue, which clamps the value and reports it.
 * refresh reads the value back into the bar position and the button text.
 */
package com.fenlerel.msgsreg.common.ui.options;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.fenlerel.msgsreg.R;

/**
 * Shows a value on its button; the popup holds a SeekBar over [minValue, maxValue] (attributes).
 */
public class OptionSelectValue extends OptionDropView implements SeekBar.OnSeekBarChangeListener {

    public interface Listener {
        void onValueChanged(float value);

        float getValue();
    }

    /**
     * Progress resolution: the bar has 1000 steps across the whole range.
     */
    private static final int STEPS = 1000;
    private final float min;
    private final float max;
    private final SeekBar seekBar;
    private final CharSequence label;
    private Listener listener;

    public OptionSelectValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OptionSelectValue);
        // Defaults to 0..100 when the attributes are absent.
        min = a.getFloat(R.styleable.OptionSelectValue_minValue, 0);
        max = a.getFloat(R.styleable.OptionSelectValue_maxValue, 100);
        a.recycle();
        // The android:text label is captured once here; refresh appends the value to it.
        label = getButton().getText();
        seekBar = new SeekBar(context);
        seekBar.setMax(STEPS);
        seekBar.setOnSeekBarChangeListener(this);
        // The popup is 240 dp wide (480 px at density 2.0).
        setPopupView(seekBar, (int) (240 * getResources().getDisplayMetrics().density));
    }

    public static OptionSelectValue find(View parent, int id) {
        return (OptionSelectValue) parent.findViewById(id);
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        refresh();
    }

    /** Sets the value as the slider does: clamped to the range, told to the listener. */
    public void setValue(float value) {
        // Without a listener there is nowhere to store the value, so the call is ignored.
        if (listener != null) {
            // Clamped: on a 0..100 range, 120 is reported as 100 and -5 as 0.
            listener.onValueChanged(Math.max(min, Math.min(max, value)));
            refresh();
        }
    }

    public void refresh() {
        if (listener == null) {
            return;
        }
        float value = listener.getValue();
        // For example, min 0, max 50 and value 12.5 give progress round(0.25 × 1000) = 250.
        seekBar.setProgress(Math.round((value - min) / (max - min) * STEPS));
        // A range wider than 10 shows whole numbers (37.6 shows as 38); a narrower one shows one
        // decimal in the default locale's format.
        String text = max - min > 10 ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
        // With an empty label only the number shows, for example "38"; otherwise it shows as "Size
        // 38".
        getButton().setText(label.length() == 0 ? text : label + " " + text);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // setProgress in refresh also calls this method, with fromUser false, so skipping those
        // calls avoids a loop.
        if (fromUser) {
            // The inverse of refresh: progress 250 on 0..50 gives 0 + 50 × 250 / 1000 = 12.5.
            setValue(min + (max - min) * progress / STEPS);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {}

    @Override
    public void onStopTrackingTouch(SeekBar bar) {}
}
