package com.fenlerel.msgsreg.common.ui.options;

import android.graphics.drawable.Drawable;

/**
 * Items of an OptionCarousel or OptionRadioButtons; titles are string resources.
 */
public interface OptionSelectItemAdapter {
    int getCount();

    Drawable getDrawable(int position);

    int getTitle(int position);

    boolean isItemSelected(int position);

    void setItemSelected(int position);
}
