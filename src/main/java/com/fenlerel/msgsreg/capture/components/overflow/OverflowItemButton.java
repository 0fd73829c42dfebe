/*
 * Popup entry with an icon and a title that runs an action when tapped. Subclasses or create()
 * supply the action and the enabled state.
 */
package com.fenlerel.msgsreg.capture.components.overflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerel.msgsreg.camera.R;

public abstract class OverflowItemButton
        implements OverflowItem {

    private int res;

    private String title;

    public OverflowItemButton() {
    }

    public OverflowItemButton(Context context, int res, int title) {
        this(res, context.getString(title));
    }

    public OverflowItemButton(int res, String title) {
        this.res = res;
        this.title = title;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public abstract void run();

    public abstract boolean enabled();

    @Override
    public View getView(Context context, ViewGroup parent, final OverflowPopup popup) {
        // The popup passes a null parent, so inflate returns the row's own root. With a non-null
        // parent it would attach the row and return the parent instead.
        View view = LayoutInflater.from(context).inflate(R.layout.overflow_item_button, parent);
        ((TextView) view.findViewById(R.id.text)).setText(title);
        ((ImageView) view.findViewById(R.id.image)).setImageResource(res);
        // Only the text is greyed out; the row itself stays clickable.
        view.findViewById(R.id.text).setEnabled(enabled());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap closes the popup first. The action runs only when enabled, so a
                // disabled row just dismisses.
                popup.dismiss();
                if (enabled()) {
                    run();
                }
            }
        });
        return view;
    }

    public static OverflowItemButton create(int res, String title, final boolean enabled,
            final OverflowItemExecutor executor) {
        return new OverflowItemButton(res, title) {
            @Override
            public void run() {
                // A null executor makes the button do nothing. A thrown Throwable is rethrown
                // wrapped, so run() needs no throws clause.
                try {
                    if (executor != null) {
                        executor.execute();
                    }
                } catch (Throwable throwable) {
                    throw new RuntimeException(throwable);
                }
            }

            @Override
            public boolean enabled() {
                return enabled;
            }
        };
    }
}
