/*
 * Connects a colour picker and an apply button to the fill tool. The picker's adapter reads the
 * tool's int colour, wrapped as a solid colour. It writes back the solid form of any colour the
 * user picks. The editor serves as the picker's eyedropper. The picker is refreshed when the
 * toolbar is activated and whenever the tool reports a colour change.
 */
package com.fenlerel.msgsreg.editor.toolbars;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.serialize.SerializableColor;
import com.fenlerel.msgsreg.common.serialize.SerializableColorSolid;
import com.fenlerel.msgsreg.common.ui.color.OptionColor;
import com.fenlerel.msgsreg.common.utils.ViewUtils;
import com.fenlerel.msgsreg.editor.editor.ToolFill;
import com.fenlerel.msgsreg.editor.layout.MainActivityLayout;

/**
 * Fill control: the fill colour and apply.
 */
public class ToolbarFill extends Toolbar implements ToolFill.Listener {

    public ToolbarFill(final Context context, final MainActivityLayout layout) {
        super(context, layout);
        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_fill, this);
        ViewUtils.setHint(this, R.id.fill_color, R.string.tb_fill_hint_color);
        ViewUtils.setHint(this, R.id.fill_apply, R.string.tb_fill_apply);
    }

    @Override
    public void initialize() {
        final OptionColor color = OptionColor.find(this, R.id.fill_color);
        color.setAdapter(new OptionColor.Adapter() {
            @Override
            public void setColorValue(final SerializableColor value) {
                // getSolidColor reduces whatever SerializableColor the picker returns to the
                // single int that the tool stores.
                getToolFill().setColor(SerializableColorSolid.getSolidColor(value), true);
            }

            @Override
            public SerializableColor getColorValue() {
                // A new wrapper is built on every read, so the picker always shows the tool's
                // current colour.
                return new SerializableColorSolid(getToolFill().getColor());
            }
        });
        color.setEyedropper(getEditor());

        findViewById(R.id.fill_apply).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getToolFill().apply();
            }
        });
        getToolFill().setListener(this);
    }

    private ToolFill getToolFill() {
        return getEditor().getToolsController().getToolFill();
    }

    @Override
    public void onToolbarActivated() {
        super.onToolbarActivated();
        // Activation refreshes the picker, because the tool's colour may have changed while this
        // toolbar was hidden.
        OptionColor.find(this, R.id.fill_color).refresh();
    }

    @Override
    public void onFillColorChanged(final int color) {
        // The color argument goes unused; refresh pulls the value back through the adapter's
        // getColorValue.
        OptionColor.find(this, R.id.fill_color).refresh();
    }

    @Override
    public void onCloseRequested() {
        // Closing the toolbar asks the layout to leave the tool state.
        getLayout().closeToolState();
    }
}
