/*
 * Keeps brightness, contrast and saturation slider values for the adjustment tool. On each slider
 * change it builds a new colour-matrix Effect from all three values and hands it to the tool. Each
 * built Effect is remembered in a weak map, together with a copy of its values. When the tool
 * reports a different effect (after undo, reset or reactivation), the sliders then show the values
 * that made it, or zeros if the effect is unknown. Opening a popup records the current effect, and
 * closing it pushes a version only if that effect object was replaced.
 */
package com.fenlerel.msgsreg.editor.toolbars;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.view.LayoutInflater;
import android.view.View;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.ui.options.OptionDropView;
import com.fenlerel.msgsreg.common.ui.options.OptionSelectValue;
import com.fenlerel.msgsreg.common.utils.ViewUtils;
import com.fenlerel.msgsreg.editor.editor.ToolAdjustment;
import com.fenlerel.msgsreg.editor.layers.Effect;
import com.fenlerel.msgsreg.editor.layout.MainActivityLayout;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Adjustment control: brightness, contrast and saturation (-100..100) of the working layer's
 * effect, and reset. Closing a slider's popup after a change makes one undo step.
 */
public class ToolbarAdjustment extends Toolbar implements ToolAdjustment.Listener {
    private static final int[] IDS = {R.id.adjust_brightness, R.id.adjust_contrast, R.id.adjust_saturation};
    /**
     * Weak keys drop an entry once its Effect is no longer referenced anywhere else, for example
     * after it leaves the history.
     */
    private final Map<Effect, float[]> built = new WeakHashMap<Effect, float[]>();
    private float[] values = new float[IDS.length];
    private Effect openedWith;

    public ToolbarAdjustment(final Context context, final MainActivityLayout layout) {
        super(context, layout);
        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_adjustment, this);
        ViewUtils.setHint(this, R.id.adjust_brightness, R.string.tb_adjust_brightness);
        ViewUtils.setHint(this, R.id.adjust_contrast, R.string.tb_adjust_contrast);
        ViewUtils.setHint(this, R.id.adjust_saturation, R.string.tb_adjust_saturation);
        ViewUtils.setHint(this, R.id.adjust_reset, R.string.common_reset);
    }

    @Override
    public void initialize() {
        for (int i = 0; i < IDS.length; i++) {
            final int index = i;
            final OptionSelectValue option = OptionSelectValue.find(this, IDS[i]);
            option.setListener(new OptionSelectValue.Listener() {
                @Override
                public void onValueChanged(final float value) {
                    values[index] = value;
                    final Effect effect = buildEffect(values);
                    // The values are cloned because the array is changed in place on the next
                    // slider move; storing the array itself would make every entry follow the live
                    // sliders.
                    built.put(effect, values.clone());
                    getToolAdjustment().setEffect(effect);
                }

                @Override
                public float getValue() {
                    return values[index];
                }
            });
            option.setOpenStateListener(new OptionDropView.OpenStateListener() {
                @Override
                public void onOpenOrClose(final boolean opened) {
                    if (opened) {
                        openedWith = getToolAdjustment().getEffect();
                    } else if (getToolAdjustment().isEnabled() && getToolAdjustment().getEffect() != openedWith) {
                        getToolAdjustment().pushVersion();
                    }
                }
            });
        }
        findViewById(R.id.adjust_reset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no effect set, reset is skipped, so no empty undo step is recorded.
                if (getToolAdjustment().getEffect() != null) {
                    getToolAdjustment().reset();
                    getToolAdjustment().pushVersion();
                    // Reloads the sliders from whatever effect the tool holds after the reset.
                    onEffectChanged();
                }
            }
        });
        getToolAdjustment().setListener(this);
    }

    /** Saturation, then contrast about mid grey, then brightness (values in -100..100). */
    private static Effect buildEffect(final float[] v) {
        final ColorMatrix m = new ColorMatrix();
        m.setSaturation(1 + v[2] / 100f);
        final float scale = 1 + v[1] / 100f;
        final float offset = v[0] * 2.55f + 127.5f * (1 - scale);
        // postConcat puts this matrix after the saturation matrix. The rows are R, G, B and A,
        // each with four factors and an offset, and alpha passes through unchanged.
        m.postConcat(new ColorMatrix(new float[]{scale, 0, 0, 0, offset, 0, scale, 0, 0, offset, 0, 0, scale, 0, offset, 0, 0, 0, 1, 0}));
        return new Effect(m);
    }

    private ToolAdjustment getToolAdjustment() {
        return getEditor().getToolsController().getToolAdjustment();
    }

    @Override
    public void onToolbarActivated() {
        super.onToolbarActivated();
        onEffectChanged();
    }

    @Override
    public void onEffectChanged() {
        final float[] known = built.get(getToolAdjustment().getEffect());
        // The stored array is cloned, so later slider moves cannot alter the map's entry.
        values = known == null ? new float[IDS.length] : known.clone();
        for (final int id : IDS) {
            OptionSelectValue.find(this, id).refresh();
        }
    }

    @Override
    public void onCloseRequested() {
        getLayout().closeToolState();
    }
}
