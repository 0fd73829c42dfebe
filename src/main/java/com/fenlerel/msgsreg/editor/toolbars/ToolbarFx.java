/*
 * Lets the user pick a filter from PrototypeDescriptor.getAll, tune its numeric percentage and
 * colour, and apply or reset it through the filter tool. Every change that can alter which
 * controls apply ends in onValuesChanged, which does three things. It enables the value slider and
 * the colour picker only when the chosen filter has that parameter. It enables apply and reset
 * only once a filter is chosen. It refreshes all three widgets from the tool. Value and colour
 * edits set the parameter first and then call update.
 */
package com.fenlerel.msgsreg.editor.toolbars;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.serialize.SerializableColor;
import com.fenlerel.msgsreg.common.serialize.SerializableColorSolid;
import com.fenlerel.msgsreg.common.ui.color.OptionColor;
import com.fenlerel.msgsreg.common.ui.options.OptionListAdapter;
import com.fenlerel.msgsreg.common.ui.options.OptionSelectFromList;
import com.fenlerel.msgsreg.common.ui.options.OptionSelectValue;
import com.fenlerel.msgsreg.common.utils.ViewUtils;
import com.fenlerel.msgsreg.editor.editor.ToolFx;
import com.fenlerel.msgsreg.editor.layout.MainActivityLayout;
import com.fenlerel.msgsreg.opengles.renderer.PrototypeDescriptor;

import java.util.List;

/**
 * Filter control: the filter list, the filter's value and colour, apply and reset.
 */
public class ToolbarFx extends Toolbar implements ToolFx.Listener {
    /**
     * The list is fetched once per toolbar, and the adapter's positions are indexes into it.
     */
    private final List<PrototypeDescriptor> filters = PrototypeDescriptor.getAll();

    public ToolbarFx(final Context context, final MainActivityLayout layout) {
        super(context, layout);
        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_fx, this);
        ViewUtils.setHint(this, R.id.fx_filter, R.string.tb_fx_filter);
        ViewUtils.setHint(this, R.id.fx_color, R.string.tb_fx_color);
        ViewUtils.setHint(this, R.id.fx_apply, R.string.tb_fx_apply);
        ViewUtils.setHint(this, R.id.fx_reset, R.string.common_reset);
    }

    @Override
    public void initialize() {
        // The second argument is 200 density-independent units converted to pixels; for example,
        // on a density of 2.0 it becomes 400.
        OptionSelectFromList.find(this, R.id.fx_filter).setAdapter(new OptionListAdapter() {
            @Override
            public int getCount() {
                return filters.size();
            }

            @Override
            public View buildView(final int position) {
                final TextView view = new TextView(getContext());
                view.setText(getTitle(position));
                view.setTextColor(Color.BLACK);
                // Padding is given in raw pixels, so it does not scale with screen density.
                view.setPadding(20, 20, 20, 20);
                return view;
            }

            @Override
            public String getTitle(final int position) {
                return filters.get(position).getTitle();
            }

            @Override
            public Drawable getDrawable(final int position) {
                // Returning null means list entries show text only.
                return null;
            }

            @Override
            public void setSelectedItem(final int position) {
                getToolFx().setPrototypeDescriptor(filters.get(position));
                // A new filter can have different parameters, so controls are re-enabled and
                // refreshed right away.
                onValuesChanged();
            }

            @Override
            public boolean isEnabled(final int position) {
                // Every entry is disabled together while the tool is disabled.
                return getToolFx().isEnabled();
            }

            @Override
            public int getSelectedItem() {
                // indexOf gives -1 when no filter is chosen or when the tool's descriptor is not
                // in this list.
                return filters.indexOf(getToolFx().getDescriptor());
            }
        }, 200 * getResources().getDisplayMetrics().density);

        OptionSelectValue.find(this, R.id.fx_value).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(final float value) {
                // Slider events are ignored when the filter has no numeric parameter; the slider
                // is also dimmed in that case.
                if (getToolFx().hasNumericParam()) {
                    // The cast truncates the value; for example, 42.9 becomes 42.
                    getToolFx().setNumericPercent((int) value);
                    getToolFx().update();
                }
            }

            @Override
            public float getValue() {
                // A filter without a numeric parameter shows 0.
                return getToolFx().hasNumericParam() ? getToolFx().getNumericPercent() : 0;
            }
        });
        final OptionColor color = OptionColor.find(this, R.id.fx_color);
        color.setAdapter(new OptionColor.Adapter() {
            @Override
            public void setColorValue(final SerializableColor value) {
                // The same guard as for the slider: picks are ignored when the filter has no
                // colour parameter.
                if (getToolFx().hasColorParam()) {
                    getToolFx().setColorValue(SerializableColorSolid.getSolidColor(value));
                    getToolFx().update();
                }
            }

            @Override
            public SerializableColor getColorValue() {
                // A filter without a colour parameter shows as transparent.
                return new SerializableColorSolid(getToolFx().hasColorParam() ? getToolFx().getColorValue() : Color.TRANSPARENT);
            }
        });
        color.setEyedropper(getEditor());
        findViewById(R.id.fx_apply).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The controls are refreshed only when the tool reports through this callback that
                // the filter was applied.
                getToolFx().applyFilter(new ToolFx.OnFilterAppliedListener() {
                    @Override
                    public void onFilterApplied() {
                        onValuesChanged();
                    }
                });
            }
        });
        findViewById(R.id.fx_reset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getToolFx().reset();
            }
        });
        getToolFx().setListener(this);
    }

    private ToolFx getToolFx() {
        return getEditor().getToolsController().getToolFx();
    }

    @Override
    public void onToolbarActivated() {
        super.onToolbarActivated();
        // Activation runs the full resync, because the tool's filter may have changed while this
        // toolbar was hidden.
        onValuesChanged();
    }

    @Override
    public void onValuesChanged() {
        // Apply and reset depend only on a filter being chosen, not on its parameters.
        final boolean filter = getToolFx().getDescriptor() != null;
        ViewUtils.setEnabledAndAlpha(findViewById(R.id.fx_value), getToolFx().hasNumericParam());
        ViewUtils.setEnabledAndAlpha(findViewById(R.id.fx_color), getToolFx().hasColorParam());
        ViewUtils.setEnabledAndAlpha(findViewById(R.id.fx_apply), filter);
        ViewUtils.setEnabledAndAlpha(findViewById(R.id.fx_reset), filter);
        OptionSelectValue.find(this, R.id.fx_value).refresh();
        OptionColor.find(this, R.id.fx_color).refresh();
        OptionSelectFromList.find(this, R.id.fx_filter).refresh();
    }

    @Override
    public void onCloseRequested() {
        getLayout().closeToolState();
    }
}
