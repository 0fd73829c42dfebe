package com.fenlerel.msgsreg.common.ui.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows the selected item's icon; its popup is a row of every item's icon to pick from.
 */
public class OptionCarousel extends OptionDropView {
    private OptionSelectItemAdapter adapter;
    private LinearLayout row;

    public OptionCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static OptionCarousel find(View parent, int id) {
        return (OptionCarousel) parent.findViewById(id);
    }

    public void setAdapter(OptionSelectItemAdapter adapter) {
        this.adapter = adapter;
        row = new LinearLayout(getContext());
        setPopupView(row, 0);
        refresh();
    }

    @Override
    protected void onPopupDisplayed() {
        super.onPopupDisplayed();
        row.removeAllViews();
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            ImageView item = new ImageView(getContext());
            item.setImageDrawable(adapter.getDrawable(i));
            item.setContentDescription(getContext().getString(adapter.getTitle(i)));
            item.setBackgroundColor(adapter.isItemSelected(i) ? 0x3300A0FF : 0);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            row.addView(item, new LinearLayout.LayoutParams(size, size));
        }
    }

    /** Selects the item at the position (as a tap on its icon does) and closes the popup. */
    public void select(int position) {
        adapter.setItemSelected(position);
        hidePopupWindow();
        refresh();
    }

    public void refresh() {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.isItemSelected(i)) {
                setButtonContent(null, adapter.getDrawable(i));
                getButton().setContentDescription(getContext().getString(adapter.getTitle(i)));
            }
        }
    }
}
