/*
 * One popup entry, which builds its own view each time the popup rebuilds.
 */
package com.fenlerel.msgsreg.capture.components.overflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface OverflowItem {
    View getView(Context context, ViewGroup parent, OverflowPopup overflowPopup);
}
