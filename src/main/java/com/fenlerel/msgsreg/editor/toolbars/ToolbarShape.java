/*
 * Offers the SelectionShapeType kinds as radio buttons and a fill colour picker for the shape
 * tool. The selected kind lives only in this toolbar, as an ordinal index that starts at lasso.
 * Choosing a kind stores the index and passes the prototype of the matching shape type to the
 * tool. Fill edits set the tool's fill colour and then call pushSettings. The tool's settings
 * callback refreshes the picker.
 */
package com.fenlerel.msgsreg.editor.toolbars;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.serialize.SerializableColor;
import com.fenlerel.msgsreg.common.serialize.SerializableColorSolid;
import com.fenlerel.msgsreg.common.ui.color.OptionColor;
import com.fenlerel.msgsreg.common.ui.options.OptionRadioButtons;
import com.fenlerel.msgsreg.common.ui.options.OptionSelectItemAdapter;
import com.fenlerel.msgsreg.common.utils.ViewUtils;
import com.fenlerel.msgsreg.editor.editor.ToolShape;
import com.fenlerel.msgsreg.editor.layout.MainActivityLayout;
import com.fenlerel.msgsreg.editor.toolbars.select.SelectionShapeType;

/**
 * Shape control: the kind of shape (lasso draws freehand, as the tool's null prototype) and the
 * fill colour.
 */
public class ToolbarShape extends Toolbar implements ToolShape.Listener {
    /**
     * This is an index into SelectionShapeType.values(); isItemSelected compares each radio
     * position against it.
     */
    private int kind = SelectionShapeType.lasso.ordinal();

    public ToolbarShape(final Context context, final MainActivityLayout layout) {
        super(context, layout);
        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_shape, this);
        ViewUtils.setHint(this, R.id.shape_kind, R.string.tb_shape_kind);
        ViewUtils.setHint(this, R.id.shape_fill, R.string.tb_text_hint_color);
    }

    @Override
    public void initialize() {
        OptionRadioButtons.find(this, R.id.shape_kind).setAdapter(new OptionSelectItemAdapter() {
            @Override
            public int getCount() {
                // The buttons follow the declaration order of SelectionShapeType, so a position
                // and an ordinal always name the same kind.
                return SelectionShapeType.values().length;
            }

            @Override
            public Drawable getDrawable(final int position) {
                return getResources().getDrawable(SelectionShapeType.values()[position].getDrawable());
            }

            @Override
            public int getTitle(final int position) {
                return SelectionShapeType.values()[position].getTitle();
            }

            @Override
            public boolean isItemSelected(final int position) {
                return position == kind;
            }

            @Override
            public void setItemSelected(final int position) {
                // kind is updated before the tool is told, so a refresh triggered from the tool
                // already sees the new selection.
                kind = position;
                // For the lasso the prototype is null, which the tool takes as freehand drawing.
                getToolShape().setPrototype(SelectionShapeType.values()[position].getShapeType().getPrototype());
            }
        });

        final OptionColor fill = OptionColor.find(this, R.id.shape_fill);
        fill.setAdapter(new OptionColor.Adapter() {
            @Override
            public void setColorValue(final SerializableColor value) {
                getToolShape().setColorFill(SerializableColorSolid.getSolidColor(value));
                // The colour is set first, so that pushSettings carries the new fill.
                getToolShape().pushSettings();
            }

            @Override
            public SerializableColor getColorValue() {
                // A new wrapper is built on every read, so the picker always reflects the tool's
                // current fill.
                return new SerializableColorSolid(getToolShape().getColorFill());
            }
        });
        fill.setEyedropper(getEditor());
        getToolShape().setListener(this);
    }

    private ToolShape getToolShape() {
        return getEditor().getToolsController().getToolShape();
    }

    @Override
    public void onSettingsChanged() {
        // refresh re-reads the fill through the adapter's getColorValue.
        OptionColor.find(this, R.id.shape_fill).refresh();
    }
}
