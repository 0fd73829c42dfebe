/*
 * Reads the size of one toolbar icon and of the default display once, when constructed, and
 * derives toolbar paddings and sizes from them. Each padding starts at a quarter of the icon size
 * and shrinks 1 px at a time until 7 buttons across, or 12 down, each with padding on both sides,
 * fit on the screen.
 */
package com.fenlerel.msgsreg.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.fenlerel.msgsreg.R;

public class ScreenSizesUtil {

    public static final int max_h_bnt_cnt = 7;
    public static final int max_v_bnt_cnt = 12;
    private int screenWidth;
    private int screenHeight;

    private int iconWidth;
    private int iconHeight;

    public ScreenSizesUtil(Context context) {
        // The cast requires this drawable to be a bitmap.
        BitmapDrawable icBitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ab_undo);
        Bitmap icon = icBitmapDrawable.getBitmap();
        this.iconWidth = icon.getWidth();
        this.iconHeight = icon.getHeight();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The display size is taken once, so later rotations are not reflected.
        this.screenWidth = display.getWidth();
        this.screenHeight = display.getHeight();
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public int getXPadding() {
        int result = iconWidth / 4;
        // For example, with a 48 px icon and a 480 px wide screen, the padding starts at 12 (7 ×
        // 72 = 504), steps to 11 (490), and stops at 10 (476 ≤ 480).
        while (result * 2 * max_h_bnt_cnt + iconWidth * max_h_bnt_cnt > screenWidth) {
            result--;
        }
        return result;
    }


    public int getYPadding() {
        int result = iconHeight / 4;
        while (result * 2 * max_v_bnt_cnt + iconHeight * max_v_bnt_cnt > screenHeight) {
            result--;
        }
        return result;
    }

    /**
     * For example, a 48 px icon with 10 px padding gives an offset of 68.
     */
    public int getSlidingMenuOffset() {
        return iconWidth + getXPadding() * 2;
    }

    public int getToolbarBorderSize() {
        // Integer division: a 48 px icon gives a border of 3 and a separator of 1.
        return iconWidth / 16;
    }

    public int getToolbarSeparatorSize() {
        return getToolbarBorderSize() / 2;
    }

    public void setPaddingsToButton(View view) {
        view.setPadding(getXPadding(), getYPadding(), getXPadding(), getYPadding());
    }
}
