/*
 * Three gray shades as packed colour ints, from the lightest (77) to the darkest (34).
 */
package com.fenlerel.msgsreg.ui.components;

import android.graphics.Color;

public class Const {
    public static final int COLOR_LIGNT = Color.rgb(77, 77, 77);
    public static final int COLOR_TOOLBAR = Color.rgb(51, 51, 51);
    public static final int COLOR_ACTIONBAR = Color.rgb(34, 34, 34);
}
