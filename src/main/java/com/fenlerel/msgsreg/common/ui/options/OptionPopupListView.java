/*
 * Stacks views vertically, each as wide as the list, inside a ScrollView that becomes the content
 * of an option popup.
 */
package com.fenlerel.msgsreg.common.ui.options;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

/**
 * Builds the vertical, scrollable list shown in an option popup.
 */
public class OptionPopupListView {

    public static View buildList(Context context, List<View> items, View.OnClickListener listener) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (View item : items) {
            // A view can have only one parent, so each item is detached before it is added here.
            if (item.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            // A null listener leaves each item's own click listener in place.
            if (listener != null) {
                item.setOnClickListener(listener);
            }
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A ScrollView holds only one child, so the items go into the LinearLayout first.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        return scroll;
    }
}
