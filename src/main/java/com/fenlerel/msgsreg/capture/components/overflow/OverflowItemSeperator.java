/*
 * Popup entry drawn as a full-width line, one pixel tall, in the given color. It is a plain View
 * with no layout inflation and no click handling.
 */
package com.fenlerel.msgsreg.capture.components.overflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class OverflowItemSeperator
        implements OverflowItem {
    int color;

    public OverflowItemSeperator(int color) {

        this.color = color;
    }

    @Override
    public View getView(Context context, ViewGroup parent, final OverflowPopup overflowPopup) {
        View ret = new View(context);
        ret.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        ret.setBackgroundColor(color);
        return ret;
    }
}
