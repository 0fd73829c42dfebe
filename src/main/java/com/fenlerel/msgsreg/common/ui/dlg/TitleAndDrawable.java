package com.fenlerel.msgsreg.common.ui.dlg;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * An item shown with a title and an icon.
 */
public interface TitleAndDrawable {
    String getTitle(Context context);

    Drawable getDrawable(Context context);
}
