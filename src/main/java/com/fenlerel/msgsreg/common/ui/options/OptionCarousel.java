package com.fenlerel.msgsreg.common.ui.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the selected item's icon and title; its popup is the row of every item to pick from.
 */
public class OptionCarousel extends OptionRadioButtons {

    public OptionCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        getButton().setVisibility(VISIBLE);
        removeView(row);
        setPopupView(row, 0);
    }

    public static OptionCarousel find(View parent, int id) {
        return (OptionCarousel) parent.findViewById(id);
    }

    /** Selects the item at the position (as a tap on its icon does) and closes the popup. */
    @Override
    public void select(int position) {
        super.select(position);
        hidePopupWindow();
    }

    @Override
    public void refresh() {
        super.refresh();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).isSelected()) {
                setButtonContent(row.getChildAt(i).getContentDescription(), adapter.getDrawable(i));
                getButton().setContentDescription(row.getChildAt(i).getContentDescription());
            }
        }
    }
}
