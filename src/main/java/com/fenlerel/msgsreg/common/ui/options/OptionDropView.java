/*
 * A button that drops a popup below itself. The constructor builds a TextView button that calls
 * showPopupWindow when tapped. Each opening wraps the current popupView in a new focusable
 * PopupWindow and calls the onPopupDisplayed hook just before showing it. Opening and closing are
 * reported to the optional OpenStateListener. Subclasses supply content through setPopupView and
 * update the button through setButtonContent; the only state shared with them is popupView,
 * popupWidth and the button.
 */
package com.fenlerel.msgsreg.common.ui.options;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A button that opens its popup view in a PopupWindow below itself (label from android:text).
 */
public class OptionDropView extends FrameLayout {

    public interface OpenStateListener {
        void onOpenOrClose(boolean open);
    }

    private final TextView button;
    private View popupView;
    private int popupWidth;
    private PopupWindow popupWindow;
    private OpenStateListener openStateListener;

    public OptionDropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.BLACK);
        // 6 dp in pixels: at density 2.0 this is 12 px on every side and between icon and text.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setCompoundDrawablePadding(pad);
        // Reads android:text from the layout attributes; the array must be recycled after use.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        button.setText(a.getText(0));
        a.recycle();
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
    }

    public static OptionDropView find(View parent, int id) {
        return (OptionDropView) parent.findViewById(id);
    }

    protected TextView getButton() {
        return button;
    }

    /** Shows a drawable (left of the text) or just a text on the button. */
    protected void setButtonContent(CharSequence text, Drawable drawable) {
        if (drawable != null) {
            // setCompoundDrawables uses the bounds exactly as given, so they are set here to 32 dp
            // square (64 px at density 2.0).
            int size = (int) (32 * getResources().getDisplayMetrics().density);
            drawable.setBounds(0, 0, size, size);
        }
        button.setCompoundDrawables(drawable, null, null, null);
        button.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    public void setPopupView(View popupView, int width) {
        // Closes any open window first, so it cannot keep showing the old view.
        hidePopupWindow();
        this.popupView = popupView;
        this.popupWidth = width;
    }

    public View getPopupView() {
        return popupView;
    }

    public void setOpenStateListener(OpenStateListener listener) {
        this.openStateListener = listener;
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void showPopupWindow() {
        // Without a popup view a tap does nothing, and while a window is open a second tap does
        // not stack another.
        if (popupView == null || isPopupShowing()) {
            return;
        }
        // A view can have only one parent, and the window could not adopt the view while it is
        // still attached.
        if (popupView.getParent() instanceof ViewGroup) {
            ((ViewGroup) popupView.getParent()).removeView(popupView);
        }
        // A width of 0 or less means the window wraps its content; the last argument makes it
        // focusable.
        popupWindow = new PopupWindow(popupView, popupWidth > 0 ? popupWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // With outside touches allowed, a tap outside closes the window and fires the dismiss
        // listener below.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field makes isPopupShowing false, so the next tap builds a fresh
                // window.
                popupWindow = null;
                if (openStateListener != null) {
                    openStateListener.onOpenOrClose(false);
                }
            }
        });
        // Runs before showAsDropDown, so subclasses can fill or update the content before it is
        // measured and shown.
        onPopupDisplayed();
        popupWindow.showAsDropDown(this);
        if (openStateListener != null) {
            openStateListener.onOpenOrClose(true);
        }
    }

    public void hidePopupWindow() {
        // dismiss triggers the dismiss listener, which clears the field and reports the close.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /** Called just before the popup shows; subclasses sync its content here. */
    protected void onPopupDisplayed() {}
}
