package com.fenlerel.msgsreg.common.ui.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of icon buttons shown in place, the selected one framed in blue; it opens no popup.
 */
public class OptionRadioButtons extends OptionDropView {
    private static final int PICKED = 0xFF90CAF9;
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
        row.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (44 * density);
        int pad = (int) (5 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            ImageView item = new ImageView(getContext());
            item.setImageDrawable(adapter.getDrawable(i));
            item.setContentDescription(getContext().getString(adapter.getTitle(i)));
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            row.addView(item, new LinearLayout.LayoutParams(size, size));
        }
        refresh();
    }

    /** Selects the item at the position, as a tap on its button does. */
    public void select(int position) {
        adapter.setItemSelected(position);
        refresh();
    }

    public void refresh() {
        for (int i = 0; adapter != null && i < row.getChildCount(); i++) {
            boolean selected = adapter.isItemSelected(i);
            row.getChildAt(i).setSelected(selected);
            row.getChildAt(i).setBackgroundColor(selected ? PICKED : 0);
        }
    }
}
