/*
 * A row of tappable buttons shown inline, with the inherited drop-down button hidden. setAdapter
 * rebuilds one button per adapter item. Tapping a button calls select, which writes the choice to
 * the adapter and refreshes. refresh asks the adapter, item by item, whether each one is selected
 * and sets its selected state and background to match. The adapter and row fields are
 * package-visible, and OptionCarousel reuses them by moving the row into its popup.
 */
package com.fenlerel.msgsreg.common.ui.options;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of buttons (icon and title) shown in place, the selected one framed in blue; it opens no popup.
 */
public class OptionRadioButtons extends OptionDropView {
    /**
     * Background for a selected button; other buttons get 0, which is transparent.
     */
    private static final int PICKED = 0xFF90CAF9;
    /**
     * Keeps the selection; this view stores none of its own.
     */
    OptionSelectItemAdapter adapter;
    final LinearLayout row;

    public OptionRadioButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        getButton().setVisibility(GONE);
        row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public static OptionRadioButtons find(View parent, int id) {
        return (OptionRadioButtons) parent.findViewById(id);
    }

    public void setAdapter(OptionSelectItemAdapter adapter) {
        this.adapter = adapter;
        // Clears the old buttons, so calling setAdapter again replaces them instead of adding
        // more.
        row.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // Each button is 44 dp high and its icon is 44 dp minus 5 dp of padding on each side: at
        // density 2.0 that is 88 px, 10 px of padding and a 68 px icon.
        int size = (int) (44 * density);
        int pad = (int) (5 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView item = new TextView(getContext());
            Drawable icon = adapter.getDrawable(i);
            icon.setBounds(0, 0, size - 2 * pad, size - 2 * pad);
            item.setCompoundDrawables(icon, null, null, null);
            item.setCompoundDrawablePadding(pad);
            item.setText(adapter.getTitle(i));
            item.setTextColor(Color.BLACK);
            item.setGravity(Gravity.CENTER_VERTICAL);
            // getTitle returns a string resource id, so it is resolved here to text for the
            // content description.
            item.setContentDescription(getContext().getString(adapter.getTitle(i)));
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            row.addView(item, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, size));
        }
        refresh();
    }

    /** Selects the item at the position, as a tap on its button does. */
    public void select(int position) {
        adapter.setItemSelected(position);
        refresh();
    }

    public void refresh() {
        // With no adapter yet, the loop does not run; if the adapter reports several items as
        // selected, all of them are highlighted.
        for (int i = 0; adapter != null && i < row.getChildCount(); i++) {
            boolean selected = adapter.isItemSelected(i);
            row.getChildAt(i).setSelected(selected);
            row.getChildAt(i).setBackgroundColor(selected ? PICKED : 0);
        }
    }
}
