/*
 * Toolbar for the transform tool. Its buttons apply or revert the pending transform, rotate it by
 * 90 degrees either way or flip it, and a MoveTransformSettings drop-down picks the target. The
 * constructor inflates the layout and sets the hints. initialize wires each button to the
 * ToolTransform reached through the editor, and every action except apply also sends an analytics
 * event. Last, the toolbar registers as the tool's listener, so onStateChanged can enable or dim
 * apply and revert as the tool's state moves.
 */
package com.fenlerel.msgsreg.editor.toolbars.move;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.ui.options.OptionDropView;
import com.fenlerel.msgsreg.common.utils.ViewUtils;
import com.fenlerel.msgsreg.editor.editor.ToolTransform;
import com.fenlerel.msgsreg.editor.layout.MainActivityLayout;
import com.fenlerel.msgsreg.editor.toolbars.Toolbar;

public class ToolbarTransform extends Toolbar implements ToolTransform.Listener {

    public ToolbarTransform(final Context context, final MainActivityLayout layout) {
        super(context, layout);
        // Inflates into this view, so the findViewById calls in initialize find the buttons as
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_transform, this);
        ViewUtils.setHint(this, R.id.revert_transform, R.string.common_reset);
        ViewUtils.setHint(this, R.id.apply_transform, R.string.tb_tr_apply);
        ViewUtils.setHint(this, R.id.rot_cw, R.string.tb_tr_rcw);
        ViewUtils.setHint(this, R.id.rot_ccw, R.string.tb_tr_rccw);
        ViewUtils.setHint(this, R.id.flip_hor, R.string.tb_tr_fh);
        ViewUtils.setHint(this, R.id.flip_ver, R.string.tb_tr_fv);

        ViewUtils.setHint(this, R.id.transform_type, R.string.tb_tr_a);
    }

    @Override
    public void initialize() {
        findViewById(R.id.apply_transform).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Unlike the other buttons, apply sends no event.
                getToolTransform().apply();
            }
        });

        findViewById(R.id.revert_transform).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getToolTransform().revert();
                sendEventWithPreffix("revert_transform");
            }
        });

        findViewById(R.id.rot_cw).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The clockwise button passes +90; the counter-clockwise one below passes -90.
                getToolTransform().rotate(90);
                sendEventWithPreffix("rot_cw");
            }
        });

        findViewById(R.id.rot_ccw).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getToolTransform().rotate(-90);
                sendEventWithPreffix("rot_ccw");
            }
        });

        findViewById(R.id.flip_hor).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // true flips horizontally; the vertical button below passes false.
                getToolTransform().flip(true);
                sendEventWithPreffix("flip_hor");
            }
        });

        findViewById(R.id.flip_ver).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getToolTransform().flip(false);
                sendEventWithPreffix("flip_ver");
            }
        });

        final MoveTransformSettings settings = MoveTransformSettings.find(this, R.id.transform_type);
        settings.setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(final boolean opened) {
                // Event name is the toolbar prefix plus "_transform_type", sent with the open
                // flag.
                sendEvent(getEventPreffix() + "_transform_type", opened);
            }
        });
        // The drop-down edits the tool's own transformation-settings object; setEditor must run
        // before the popup opens, since the drop-down reaches the ToolTransform through it.
        settings.setSettings(getToolTransform().getTransformationSettings());
        settings.setEditor(getEditor());

        // From here on, state changes of the tool reach onStateChanged.
        getToolTransform().setListener(this);
    }

    private ToolTransform getToolTransform() {
        return getEditor().getToolsController().getToolTransform();
    }

    @Override
    public void onStateChanged() {
        // Posted to the view's message queue, so the views are changed on the UI thread whatever
        // thread reported the change.
        post(new Runnable() {
            @Override
            public void run() {
                // Apply and revert share one flag: both are enabled at full opacity, or both are
                // disabled at half opacity.
                boolean applyState = getToolTransform().isApplyAndCancelEnabled();

                View apply = findViewById(R.id.apply_transform);
                apply.setEnabled(applyState);
                apply.setAlpha(applyState ? 1f : 0.5f);

                View reset = findViewById(R.id.revert_transform);
                reset.setEnabled(applyState);
                reset.setAlpha(applyState ? 1f : 0.5f);

                refreshToolbarState();
            }
        });
    }
}
