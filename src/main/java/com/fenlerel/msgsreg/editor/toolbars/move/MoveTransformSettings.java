/*
 * Adds a target chooser to the transform-settings popup. buildTransformationView stacks the
 * inherited ratio and free-form rows above a radio group whose choices are layer, mask or both.
 * Each time the popup opens, the radio buttons are re-synced to the ToolTransform's current type,
 * and each button is enabled per type. Clicking a different target writes that type back to the
 * ToolTransform and closes the popup. setEditor must be called before the popup is shown, because
 * every lookup of the ToolTransform goes through the editor.
 */
package com.fenlerel.msgsreg.editor.toolbars.move;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.geometry.GeometryUtils;
import com.fenlerel.msgsreg.common.ui.options.OptionPopupListView;
import com.fenlerel.msgsreg.common.ui.options.OptionTransformSettings;
import com.fenlerel.msgsreg.editor.editor.Editor;
import com.fenlerel.msgsreg.editor.editor.ToolTransform;
import com.fenlerel.msgsreg.editor.model.Layers;

import java.util.Arrays;

public class MoveTransformSettings extends OptionTransformSettings implements RadioGroup.OnCheckedChangeListener {
    /**
     * Source of the ToolTransform; it stays null until setEditor is called.
     */
    private Editor editor;
    /**
     * Created in buildTransformationView; onPopupDisplayed looks up the buttons through it, so it
     * must exist before the popup opens.
     */
    private RadioGroup targetRadioGroup;

    public MoveTransformSettings(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditor(final Editor editor) {
        this.editor = editor;
    }

    @Override
    public void setPopupView(final View popupView, final int width) {
        // The requested width is ignored: the base class always gets 220dp, converted to pixels.
        super.setPopupView(popupView, GeometryUtils.dpToPx(220));
    }

    @Override
    protected View buildTransformationView(final View wrapperRatio, final View wrapperFree) {
        final View list = OptionPopupListView.buildList(getContext(), Arrays.asList(wrapperRatio, wrapperFree), null);
        // Made transparent so the layout background set below shows behind the list rows.
        list.setBackgroundColor(0);
        targetRadioGroup = (RadioGroup) LayoutInflater.from(getContext()).inflate(R.layout.toolbar_transform_target, null);
        // onPopupDisplayed detaches this listener while it syncs the buttons: unchecking a button
        // makes the group report that button's id.
        targetRadioGroup.setOnCheckedChangeListener(this);

        final LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(list, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(targetRadioGroup, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        layout.setBackgroundColor(getContext().getResources().getColor(R.color.optionview));

        return layout;
    }

    @Override
    protected void onPopupDisplayed() {
        super.onPopupDisplayed();

        final RadioButton targetLayer = (RadioButton) targetRadioGroup.findViewById(R.id.target_layer);
        final RadioButton targetMask = (RadioButton) targetRadioGroup.findViewById(R.id.target_mask);
        final RadioButton targetBoth = (RadioButton) targetRadioGroup.findViewById(R.id.target_both);

        targetRadioGroup.setOnCheckedChangeListener(null);
        targetLayer.setChecked(getTransformType() == Layers.TransformType.data);
        targetMask.setChecked(getTransformType() == Layers.TransformType.mask);
        targetBoth.setChecked(getTransformType() == Layers.TransformType.both);
        targetRadioGroup.setOnCheckedChangeListener(this);

        // Enabling is decided per type, separately from which button is checked, so a checked
        // button can still show as disabled.
        targetLayer.setEnabled(getToolTransform().isTypeEnabled(Layers.TransformType.data));
        targetMask.setEnabled(getToolTransform().isTypeEnabled(Layers.TransformType.mask));
        targetBoth.setEnabled(getToolTransform().isTypeEnabled(Layers.TransformType.both));
    }

    /**
     * Casts whatever view carries resId, so a view of another type throws ClassCastException.
     */
    public static MoveTransformSettings find(final View view, final int resId) {
        return (MoveTransformSettings) view.findViewById(resId);
    }

    public Layers.TransformType getTransformType() {
        return getToolTransform().getTransformType();
    }

    public ToolTransform getToolTransform() {
        return editor.getToolsController().getToolTransform();
    }

    /**
     * Maps radio ids to transform types. Any other id gives null, including -1, which RadioGroup
     * reports when its check is cleared.
     */
    public Layers.TransformType find(final int checkedId) {
        Layers.TransformType result = null;
        switch (checkedId) {
            case R.id.target_layer:
                result = Layers.TransformType.data;
                break;
            case R.id.target_mask:
                result = Layers.TransformType.mask;
                break;
            case R.id.target_both:
                result = Layers.TransformType.both;
                break;
        }
        return result;
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        final Layers.TransformType type = find(checkedId);
        // Only a real change writes the type and closes the popup; checking the current target
        // again leaves the popup open.
        if (getToolTransform().getTransformType() != type) {
            getToolTransform().setTransformType(type);
            hidePopupWindow();
        }
    }
}
