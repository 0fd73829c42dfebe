/*
 * A drop-down whose rows come from an OptionListAdapter. setAdapter stores the adapter and popup
 * width and refreshes. refresh creates an empty FrameLayout as the popup once, then shows the
 * selected item's title and icon on the button. onPopupDisplayed rebuilds every row from the
 * adapter each time the popup opens, so enabled and selected states are current. A tapped row
 * calls select, which accepts only enabled items.
 */
package com.fenlerel.msgsreg.common.ui.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of the adapter's views; the button shows the selected item's title.
 */
public class OptionSelectFromList extends OptionDropView {
    private OptionListAdapter adapter;
    private int width;

    public OptionSelectFromList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static OptionSelectFromList find(View parent, int id) {
        return (OptionSelectFromList) parent.findViewById(id);
    }

    public void setAdapter(OptionListAdapter adapter, float width) {
        this.adapter = adapter;
        // Truncated to whole pixels; 0 or less makes the popup wrap its content.
        this.width = (int) width;
        refresh();
    }

    @Override
    protected void onPopupDisplayed() {
        super.onPopupDisplayed();
        List<View> views = new ArrayList<View>();
        // -1 means no selection, so no row matches and none is tinted.
        int selected = adapter.getSelectedItem();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View view = adapter.buildView(i);
            // Rows from disabled items are also blocked in select, not only here.
            view.setEnabled(adapter.isEnabled(i));
            view.setSelected(i == selected);
            // A translucent tint on the selected row; other rows get transparent.
            view.setBackgroundColor(i == selected ? 0x3300A0FF : 0);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            views.add(view);
        }
        ((ViewGroup) getPopupView()).removeAllViews();
        ((ViewGroup) getPopupView()).addView(OptionPopupListView.buildList(getContext(), views, null));
    }

    /** Selects the item at the position (as a tap on its row does) and closes the popup. */
    public void select(int position) {
        // Taps on disabled items leave the selection and the popup unchanged.
        if (adapter.isEnabled(position)) {
            adapter.setSelectedItem(position);
            hidePopupWindow();
            refresh();
        }
    }

    public void refresh() {
        if (adapter == null) {
            return;
        }
        // Only the first refresh creates the frame; onPopupDisplayed fills it each time the popup
        // opens.
        if (getPopupView() == null) {
            setPopupView(new FrameLayout(getContext()), width);
        }
        int selected = adapter.getSelectedItem();
        // With -1, meaning nothing is selected, the button keeps whatever it showed before.
        if (selected >= 0) {
            setButtonContent(adapter.getTitle(selected), adapter.getDrawable(selected));
        }
    }
}
