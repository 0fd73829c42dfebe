/*
 * Holds option widgets in a horizontal LinearLayout with the lighter color as background and its
 * children centered vertically.
 */
package com.fenlerel.msgsreg.common.ui.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.fenlerel.msgsreg.common.R;

public class OptionWidgetToolbar extends LinearLayout {

    public OptionWidgetToolbar(Context context) {
        // Passes null attributes so both constructors apply the same styling.
        this(context, null);
    }

    public OptionWidgetToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.lighter));
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Does nothing here; a subclass can override it to react when the toolbar is activated.
     */
    public void onToolbarActivated() {}
}
