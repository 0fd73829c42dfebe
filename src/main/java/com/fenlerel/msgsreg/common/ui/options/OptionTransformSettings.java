/*
 * A drop-down with two checkable rows that switch a shared TransformationSettings between the
 * locked (ratio kept) and unlocked (free) types. setSettings builds both rows, puts them in a
 * popup and refreshes. A tapped row writes its type straight into the settings, closes the popup
 * and refreshes. refresh checks and tints the matching row and puts its title on the button.
 */
package com.fenlerel.msgsreg.common.ui.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.transform.magnets.TransformationSettings;

import java.util.Arrays;

/**
 * Chooses between keeping the ratio (locked) and free transformation (unlocked).
 */
public class OptionTransformSettings extends OptionDropView {
    private TransformationSettings settings;
    private CheckedTextView wrapperRatio;
    private CheckedTextView wrapperFree;

    public OptionTransformSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static OptionTransformSettings find(View parent, int id) {
        return (OptionTransformSettings) parent.findViewById(id);
    }

    public void setSettings(TransformationSettings settings) {
        this.settings = settings;
        // The rows are rebuilt on every setSettings call, so their click handlers always point at
        // the current settings object.
        wrapperRatio = buildRow(R.string.tb_transform_ratio, TransformationSettings.Type.locked);
        wrapperFree = buildRow(R.string.tb_transform_free, TransformationSettings.Type.unlocked);
        // The popup is 200 dp wide (400 px at density 2.0).
        setPopupView(buildTransformationView(wrapperRatio, wrapperFree), (int) (200 * getResources().getDisplayMetrics().density));
        refresh();
    }

    private CheckedTextView buildRow(int title, final TransformationSettings.Type type) {
        CheckedTextView row = new CheckedTextView(getContext());
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setText(title);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings object is changed directly; this view keeps no copy of the type.
                settings.setType(type);
                hidePopupWindow();
                refresh();
            }
        });
        return row;
    }

    /**
     * Subclasses can override this to arrange the two rows another way.
     */
    protected View buildTransformationView(View wrapperRatio, View wrapperFree) {
        return OptionPopupListView.buildList(getContext(), Arrays.asList(wrapperRatio, wrapperFree), null);
    }

    @Override
    protected void onPopupDisplayed() {
        super.onPopupDisplayed();
        // The settings may have been changed elsewhere, so the checks are re-read each time the
        // popup opens.
        refresh();
    }

    /**
     * Needs setSettings first, because the rows and settings are null until then; before that the
     * popup view is null, so the popup never opens.
     */
    private void refresh() {
        // Any type other than locked counts as free.
        boolean locked = settings.getType() == TransformationSettings.Type.locked;
        wrapperRatio.setChecked(locked);
        wrapperFree.setChecked(!locked);
        wrapperRatio.setBackgroundColor(locked ? 0x3300A0FF : 0);
        wrapperFree.setBackgroundColor(locked ? 0 : 0x3300A0FF);
        getButton().setText(locked ? R.string.tb_transform_ratio : R.string.tb_transform_free);
    }
}
