/*
 * Wires the crop tool to this toolbar's controls: apply, reset, swapping the ratio's sides, and
 * three buttons that each select a fixed CropRatio through ratio(). initialize ends by registering
 * the toolbar as the tool's listener, and the tool reports back through two callbacks.
 * onCropChanged writes the frame size into the size label. onStateChanged enables or dims apply
 * and reset together, using isApplyAndCancelEnabled.
 */
package com.fenlerel.msgsreg.editor.toolbars;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.utils.ViewUtils;
import com.fenlerel.msgsreg.editor.editor.ToolCropper;
import com.fenlerel.msgsreg.editor.layout.MainActivityLayout;
import com.fenlerel.msgsreg.editor.settings.CropRatio;

/**
 * Crop control: the frame's size, apply, reset and a few ratios (with a swap of the sides).
 */
public class ToolbarCrop extends Toolbar implements ToolCropper.Listener {

    public ToolbarCrop(final Context context, final MainActivityLayout layout) {
        super(context, layout);
        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_crop, this);
        ViewUtils.setHint(this, R.id.crop_apply, R.string.tb_crop_apply);
        ViewUtils.setHint(this, R.id.crop_reset, R.string.common_reset);
        ViewUtils.setHint(this, R.id.crop_ratio_swap, R.string.tb_crop_swap);
    }

    @Override
    public void initialize() {
        findViewById(R.id.crop_apply).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getToolCropper().apply();
            }
        });
        findViewById(R.id.crop_reset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getToolCropper().reset();
            }
        });
        findViewById(R.id.crop_ratio_swap).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getToolCropper().swapCurrentRatio();
            }
        });
        ratio(R.id.crop_ratio_1_1, CropRatio.square);
        ratio(R.id.crop_ratio_4_3, CropRatio.r4_3);
        ratio(R.id.crop_ratio_16_9, CropRatio.r16_9);
        getToolCropper().setListener(this);
    }

    /**
     * Each call captures its own ratio in the click handler, so this one helper serves all three
     * ratio buttons.
     */
    private void ratio(final int id, final CropRatio ratio) {
        findViewById(id).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getToolCropper().setSelectedCropRatio(ratio);
            }
        });
    }

    private ToolCropper getToolCropper() {
        return getEditor().getToolsController().getToolCropper();
    }

    /**
     * Shows the size with a multiplication sign between the sides; for example, width 1920 and
     * height 1080 display as "1920 × 1080".
     */
    @Override
    public void onCropChanged(final int width, final int height) {
        ((TextView) findViewById(R.id.crop_size)).setText(width + " \u00d7 " + height);
    }

    @Override
    public void onStateChanged() {
        // post queues the update on the view's UI thread, so the views are only touched there. The
        // tool's state is read when the update runs, not when the callback was made.
        post(new Runnable() {
            @Override
            public void run() {
                // Apply and reset always share this one flag.
                final boolean applyState = getToolCropper().isApplyAndCancelEnabled();
                ViewUtils.setEnabledAndAlpha(findViewById(R.id.crop_apply), applyState);
                ViewUtils.setEnabledAndAlpha(findViewById(R.id.crop_reset), applyState);
            }
        });
    }
}
