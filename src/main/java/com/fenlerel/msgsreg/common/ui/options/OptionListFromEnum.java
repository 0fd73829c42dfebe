/*
 * A drop-down for a fixed array of items that each carry a title and an icon. init builds one row
 * per item, stacks the rows with OptionPopupListView, and makes the stack the popup. Tapping a row
 * calls select, which passes the item to the caller's Adapter, closes the popup and refreshes.
 * refresh reads the caller's current item back and shows its title and icon on the button, so the
 * selection always lives in the Adapter.
 */
package com.fenlerel.msgsreg.common.ui.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.msgsreg.common.ui.dlg.TitleAndDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of enum items (title and icon each); the button shows the selected item's icon and title.
 */
public class OptionListFromEnum extends OptionDropView {

    /**
     * The caller owns the selection: selectedItemChanged receives the tapped item and
     * getSelectedItem returns the current one.
     */
    public interface Adapter<T> {
        void selectedItemChanged(T item);

        T getSelectedItem();
    }

    private TitleAndDrawable[] items;
    @SuppressWarnings("rawtypes")
    private Adapter adapter;

    public OptionListFromEnum(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static OptionListFromEnum find(View parent, int id) {
        return (OptionListFromEnum) parent.findViewById(id);
    }

    /**
     * width is passed on to setPopupView, where 0 or less means wrap content.
     */
    public <T extends TitleAndDrawable> void init(T[] items, int width, Adapter<T> adapter) {
        this.items = items;
        this.adapter = adapter;
        List<View> rows = new ArrayList<View>();
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            TextView row = new TextView(getContext());
            row.setText(items[i].getTitle(getContext()));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setCompoundDrawablePadding(pad);
            // Uses the icon's intrinsic size, unlike the 32 dp icon shown on the button.
            row.setCompoundDrawablesWithIntrinsicBounds(items[i].getDrawable(getContext()), null, null, null);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            rows.add(row);
        }
        // A null listener keeps the click listener each row already has.
        setPopupView(OptionPopupListView.buildList(getContext(), rows, null), width);
        refresh();
    }

    /** Selects the item at the position (as a tap on its row does) and closes the popup. */
    @SuppressWarnings("unchecked")
    public void select(int position) {
        // Requires init to have run and position to be within items.
        adapter.selectedItemChanged(items[position]);
        hidePopupWindow();
        refresh();
    }

    public void refresh() {
        // Before init there is nothing to show, so the button keeps its android:text label.
        if (adapter == null) {
            return;
        }
        Object selected = adapter.getSelectedItem();
        // instanceof is also false for null, so with no current item the button is left unchanged.
        if (selected instanceof TitleAndDrawable) {
            TitleAndDrawable item = (TitleAndDrawable) selected;
            setButtonContent(item.getTitle(getContext()), item.getDrawable(getContext()));
            getButton().setContentDescription(item.getTitle(getContext()));
        }
    }
}
