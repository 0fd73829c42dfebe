/*
 * PopupWindow that keeps a list of OverflowItems and shows their views as a vertical list. Each
 * show call records the anchor and rebuilds every item view before showing. Adding or clearing
 * items rebuilds at once only while the popup is showing; otherwise the change appears at the next
 * show. The width follows the measured content, and the height is capped by the space the anchor
 * leaves.
 */
package com.fenlerel.msgsreg.capture.components.overflow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenlerel.msgsreg.camera.R;
import com.fenlerel.msgsreg.common.geometry.GeometryUtils;
import com.fenlerel.msgsreg.common.geometry.Size;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OverflowPopup extends PopupWindow {

    private List<OverflowItem> items = new ArrayList<OverflowItem>();

    protected ViewGroup popupContent;

    protected LinearLayout itemsContainer;

    protected Context context;

    protected View anchor;

    public OverflowPopup(Context context) {
        super(context);
        this.context = context;
        this.anchor = null;

        // Focusable, with outside touches enabled, so a touch outside the window can dismiss it.
        setOutsideTouchable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);

        popupContent = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.overflow_popup, null);
        itemsContainer = (LinearLayout) popupContent.findViewById(R.id.items_layout);
        popupContent.setVerticalFadingEdgeEnabled(false);
        popupContent.setVerticalScrollBarEnabled(false);

        popupContent.setBackground(context.getResources().getDrawable(R.drawable.shad));
        // The whole content, items included, is drawn at 70% opacity.
        popupContent.setAlpha(0.7f);
        setContentView(popupContent);
    }

    public boolean addItem(OverflowItem item) {
        boolean ret = items.add(item);
        if (isShowing()) {
            updateItemsLayout();
            popupContent.invalidate();
        }
        return ret;
    }

    public boolean addAll(Collection<? extends OverflowItem> collection) {
        boolean ret = items.addAll(collection);
        if (isShowing()) {
            updateItemsLayout();
            popupContent.invalidate();
        }
        return ret;
    }

    public void clear() {
        items.clear();
        if (isShowing()) {
            updateItemsLayout();
            popupContent.invalidate();
        }
    }

    protected void updateItemsLayout() {
        // Every rebuild creates the views again, so getView must allow repeated calls; null
        // entries are skipped.
        itemsContainer.removeAllViews();
        for (OverflowItem item : items) {
            if(item!=null) {
                itemsContainer.addView(item.getView(context, null, this));
            }
        }
        popupContent.computeScroll();
        // Measuring without limits makes the popup as wide as its widest item.
        popupContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setWidth(popupContent.getMeasuredWidth());
        // With an anchor, the height is the content height but no more than the room the anchor
        // leaves. Without one, it falls back to half a display dimension.
        if (anchor != null) {
            setHeight(Math.min(getMaxAvailableHeight(anchor), popupContent.getMeasuredHeight()));
        } else {
            Size displaySize = GeometryUtils.getDisplaySize(context);

            /* Test Orientation */
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            // For rotation 90 or 270 the height is half of displaySize's height, otherwise half
            // its width; a width of 1080 gives 540.
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                setHeight(displaySize.getHeight() / 2);
            } else {
                setHeight(displaySize.getWidth() / 2);
            }
        }
        // A live window needs update() to take the new size. Before showing, the show call applies
        // the size itself.
        if (isShowing())
            update(getWidth(), getHeight());
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        this.anchor = parent;
        updateItemsLayout();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor) {
        this.anchor = anchor;
        updateItemsLayout();
        super.showAsDropDown(anchor);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        this.anchor = anchor;
        updateItemsLayout();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    public void invalidateLayout() {
        popupContent.invalidate();
    }

}
