/*
 * Toolbar for the selection (clipper) tool. initialize wires a carousel for the shape and a
 * drop-down for how a new selection combines with the old one; both read and write the ToolClipper
 * reached through the editor. It also wires the fill, cut, copy and paste buttons, and paste moves
 * the layout to the transform toolbar. Each activation resets the combine mode to REPLACE.
 * refreshToolbarState enables or dims cut, copy and paste from the editor's own checks.
 */
package com.fenlerel.msgsreg.editor.toolbars.select;

import android.content.Context;
import android.graphics.Region;
import android.view.LayoutInflater;
import android.view.View;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.geometry.GeometryUtils;
import com.fenlerel.msgsreg.common.ui.options.OptionCarousel;
import com.fenlerel.msgsreg.common.ui.options.OptionDropView;
import com.fenlerel.msgsreg.common.ui.options.OptionListFromEnum;
import com.fenlerel.msgsreg.common.ui.options.OptionTransformSettings;
import com.fenlerel.msgsreg.common.utils.ViewUtils;
import com.fenlerel.msgsreg.editor.editor.Editor;
import com.fenlerel.msgsreg.editor.editor.ToolClipper;
import com.fenlerel.msgsreg.editor.editor.ToolFill;
import com.fenlerel.msgsreg.editor.layout.MainActivityLayout;
import com.fenlerel.msgsreg.editor.toolbars.Toolbar;

public class ToolbarClipper extends Toolbar {
    public ToolbarClipper(final Context context, final MainActivityLayout layout) {
        super(context, layout);
        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_selection, this);
        ViewUtils.setHint(this, R.id.selection_shape, R.string.tb_clipper_shape);
        ViewUtils.setHint(this, R.id.selection_op, R.string.tb_clipper_op);
        ViewUtils.setHint(this, R.id.action_cut, R.string.action_cut);
        ViewUtils.setHint(this, R.id.action_copy, R.string.action_copy);
        ViewUtils.setHint(this, R.id.action_paste, R.string.action_paste);
        ViewUtils.setHint(this, R.id.action_fill, R.string.action_fill);
    }

    @Override
    public void initialize() {
        // The carousel adapter writes the chosen shape straight into the ToolClipper, so no
        // listener is needed here.
        OptionCarousel.find(this, R.id.selection_shape).setAdapter(new SelectionShapeAdapter(getEditor()));

        OptionCarousel.find(this, R.id.selection_shape).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(final boolean opened) {
                sendEvent(getEventPreffix() + "_selection_shape", opened);
            }
        });

        OptionListFromEnum.find(this, R.id.selection_op).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(final boolean opened) {
                sendEvent(getEventPreffix() + "_selection_op", opened);
            }
        });

        // A 240dp drop-down built from the five SelectionOpItem constants; the adapter below reads
        // and writes the clipper's op.
        OptionListFromEnum.find(this, R.id.selection_op).init(SelectionOpItem.values(), GeometryUtils.dpToPx(240), new OptionListFromEnum.Adapter<SelectionOpItem>() {
            @Override
            public void selectedItemChanged(final SelectionOpItem item) {
                final Region.Op op = item.getOp();
                getToolClipper().setSelectionOp(op);
                // The action is "selection_op" followed directly by the Op name, for example
                // "selection_opUNION".
                sendEventWithPreffix("selection_op" + op);
            }

            @Override
            public SelectionOpItem getSelectedItem() {
                // Yields null when the clipper's op has no matching constant.
                return SelectionOpItem.find(getToolClipper().getSelectionOp());
            }
        });

        findViewById(R.id.action_fill).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ToolFill toolFill = getEditor().getToolsController().getToolFill();
                // With a clipper present, the fill is limited to the clipper; otherwise it covers
                // the whole layer. The type is set before the fill control opens.
                toolFill.setFillType(getEditor().hasClipper() ? ToolFill.FillType.clipper : ToolFill.FillType.layer);
                sendEventWithPreffix("action_fill");
                getLayout().openFillControl();
            }
        });

        findViewById(R.id.action_cut).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                sendEventWithPreffix("action_cut");
                getEditor().cut();
            }
        });
        findViewById(R.id.action_copy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                sendEventWithPreffix("action_copy");
                getEditor().copy();
                // After copying, canCut, canCopy and canPaste are read again, so the paste button
                // reflects the new copy at once.
                refreshToolbarState();
            }
        });
        findViewById(R.id.action_paste).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                sendEventWithPreffix("action_paste");
                // The layout switches to the transform toolbar only once the editor reports that
                // the tool has started.
                getEditor().pasteAndTransform(new Editor.OnToolStartedListener() {
                    @Override
                    public void onToolStarted() {
                        getLayout().openToolState(MainActivityLayout.StateToolbar.transform);
                    }
                });
            }
        });

        // The transform_type view here is given the clipper's transform settings, not the
        // ToolTransform's.
        OptionTransformSettings.find(this, R.id.transform_type).setSettings(getToolClipper().getTransformSettings());

        // Calls the inherited history handler once, at the end of setup.
        onHistoryStateChanged();
    }

    private ToolClipper getToolClipper() {
        return getEditor().getToolsController().getToolClipper();
    }

    @Override
    public void onToolbarActivated() {
        super.onToolbarActivated();
        // The combine mode goes back to REPLACE on every activation. The drop-down is then
        // refreshed so its shown item matches the reset op and not the one chosen earlier.
        getToolClipper().setSelectionOp(Region.Op.REPLACE);
        OptionListFromEnum.find(this, R.id.selection_op).refresh();
    }

    @Override
    protected void refreshToolbarState() {
        super.refreshToolbarState();
        // Each button is enabled at full opacity or disabled and dimmed, following the editor's
        // matching check.
        ViewUtils.setEnabledAndAlpha(findViewById(R.id.action_cut), getEditor().canCut());
        ViewUtils.setEnabledAndAlpha(findViewById(R.id.action_copy), getEditor().canCopy());
        ViewUtils.setEnabledAndAlpha(findViewById(R.id.action_paste), getEditor().canPaste());
    }
}
