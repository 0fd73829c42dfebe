package com.fenlerel.msgsreg.common.ui.options;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Items of an OptionSelectFromList; getSelectedItem gives -1 when none is selected.
 */
public interface OptionListAdapter {
    int getCount();

    View buildView(int position);

    String getTitle(int position);

    Drawable getDrawable(int position);

    void setSelectedItem(int position);

    boolean isEnabled(int position);

    int getSelectedItem();
}
