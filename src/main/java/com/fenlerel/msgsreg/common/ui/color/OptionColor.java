/*
 * Colour option on an OptionDropView. The constructor builds a popup of twelve fixed swatches in
 * rows of four and adds an eyedropper button; the drop button shows the adapter's current colour.
 * A swatch tap or an eyedropper pick goes through pickColor, which stores a solid colour through
 * the adapter, closes the popup and refreshes the button. The eyedropper button appears only after
 * setEyedropper is given an editor.
 */
package com.fenlerel.msgsreg.common.ui.color;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.serialize.SerializableColor;
import com.fenlerel.msgsreg.common.serialize.SerializableColorSolid;
import com.fenlerel.msgsreg.common.ui.options.OptionDropView;
import com.fenlerel.msgsreg.editor.editor.Editor;
import com.fenlerel.msgsreg.editor.editor.ToolColorPicker;

/**
 * Colour option: the button shows the colour; the popup is a grid of colours plus an eyedropper.
 */
public class OptionColor extends OptionDropView {

    public interface Adapter {
        void setColorValue(SerializableColor value);

        SerializableColor getColorValue();
    }

    private static final int[] COLORS = {Color.BLACK, Color.DKGRAY, Color.LTGRAY, Color.WHITE,
            Color.RED, 0xFFFF8800, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, 0xFF8800FF, Color.MAGENTA};
    private static final int COLUMNS = 4;

    private Adapter adapter;
    private Editor eyedropper;
    private final Button eyedropperButton;

    public OptionColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 40dp cell size converted to px.
        int cell = (int) (40 * getResources().getDisplayMetrics().density);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        // Grey shows through the 2px margins as lines between swatches.
        grid.setBackgroundColor(Color.GRAY);
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            // Every fourth swatch starts a new row; i = 0 makes the first, so row is set before it
            // is used.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            // A final copy per swatch, so each click listener keeps its own colour.
            final int color = COLORS[i];
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickColor(color);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cell, cell);
            lp.setMargins(2, 2, 2, 2);
            row.addView(swatch, lp);
        }
        eyedropperButton = new Button(context);
        eyedropperButton.setText(R.string.tb_color_eyedropper);
        eyedropperButton.setVisibility(GONE);
        eyedropperButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startEyedropper();
            }
        });
        grid.addView(eyedropperButton);
        setPopupView(grid, 0);
    }

    public static OptionColor find(View parent, int id) {
        // The id must name an OptionColor, or the cast fails.
        return (OptionColor) parent.findViewById(id);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // Updates the button at once to the new adapter's colour.
        refresh();
    }

    /** Offers the editor's eyedropper in the popup. */
    public void setEyedropper(Editor editor) {
        this.eyedropper = editor;
        eyedropperButton.setVisibility(editor == null ? GONE : VISIBLE);
    }

    /** Sets the colour as a tap on its swatch does, and closes the popup. */
    public void pickColor(int color) {
        // Needs setAdapter first; any pick stores a solid colour.
        adapter.setColorValue(new SerializableColorSolid(color));
        hidePopupWindow();
        refresh();
    }

    public void startEyedropper() {
        // The popup closes first so the picker can work on the editor beneath it.
        hidePopupWindow();
        // Only reachable once setEyedropper gave an editor, since the button is hidden until then.
        eyedropper.startEyedropper(new ToolColorPicker.Listener() {
            @Override
            public void onSelected(int color) {
                pickColor(color);
            }

            @Override
            public void onNothingSelected() {}
        });
    }

    public void refresh() {
        if (adapter != null) {
            // Whatever colour the adapter holds is reduced to a solid one for the button; without
            // an adapter the button keeps its content.
            setButtonContent(null, new ColorDrawable(SerializableColorSolid.getSolidColor(adapter.getColorValue())));
        }
    }
}
