/*
 * Image button that opens an OverflowPopup below itself when clicked and passes item management on
 * to it. Subclasses fill the popup through addButton and addSeekbar. They can react in
 * onPopupToBeShown, which runs before the popup rebuilds its item views. They can also react in
 * onPopupDismissed, which runs from the popup's dismiss listener.
 */
package com.fenlerel.msgsreg.capture.components.overflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import java.util.Collection;

public class OverflowButton
        extends ImageView
        implements View.OnClickListener, PopupWindow.OnDismissListener {

    private OverflowPopup popup;

    public OverflowButton(Context context) {
        this(context, null);
    }

    public OverflowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One popup is created and reused for every click, so items stay between showings until
        // clear is called.
        popup = new OverflowPopup(context);
        popup.setOnDismissListener(this);
        setClickable(true);
        setOnClickListener(this);
    }

    protected void addButton(int res, String title, boolean enabled, OverflowItemExecutor executor) {
        add(OverflowItemButton.create(res, title, enabled, executor));
    }

    /**
     * Only onStopTrackingTouch reports, so the listener gets one value per drag rather than every
     * step. title is a string resource id.
     */
    protected void addSeekbar(int title, final int progress, final SeekbarProgressListener listener) {
        add(new OverflowItemSeekbar(title) {
            @Override
            protected SeekBar.OnSeekBarChangeListener getListener() {
                return new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        listener.onProgressChanged(seekBar.getProgress());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }
                };
            }

            @Override
            protected int getInitialProgress() {
                return progress;
            }
        });
    }

    public static interface SeekbarProgressListener {
        public void onProgressChanged(int progress);
    }

    public void clear() {
        popup.clear();
    }

    public boolean addAll(Collection<? extends OverflowItem> collection) {
        return popup.addAll(collection);
    }

    public boolean add(OverflowItem object) {
        return popup.addItem(object);
    }

    public void dismissPopup() {
        popup.dismiss();
    }

    public void invalidatePopup() {
        popup.invalidateLayout();
    }

    @Override
    public void onClick(View v) {
        // The hook runs first, so items it adds or clears are part of the layout that
        // showAsDropDown rebuilds.
        onPopupToBeShown();
        popup.showAsDropDown(this);
    }

    protected void onPopupToBeShown() {
    }

    protected void onPopupDismissed() {
    }

    @Override
    public void onDismiss() {
        onPopupDismissed();
    }
}
