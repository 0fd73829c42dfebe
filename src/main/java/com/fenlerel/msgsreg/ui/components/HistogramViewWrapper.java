/*
 * Stacks a histogram, a menu bar and a small icon button in one frame and shows exactly one of
 * them, according to State. Tapping the histogram opens the menu and schedules a 3-second timeout.
 * The timeout posts a handler message, and that message returns to the histogram only if the menu
 * is still showing. Tapping the menu bar cancels the timeout and returns to the histogram.
 * Minimize collapses to the icon, the icon restores the histogram, and close asks
 * PerspectiveManager to toggle the whole histogram.
 */
package com.fenlerel.msgsreg.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.editor.views.HistogramView;
import com.fenlerel.msgsreg.geometry.GeometryUtils;
import com.fenlerel.msgsreg.ui.editor.PerspectiveManager;

public class HistogramViewWrapper extends FrameLayout {

    /**
     * A horizontal bar with a title and icon buttons, each of which drives the outer wrapper's
     * state.
     */
    private class MenuView extends LinearLayout {
        public MenuView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0, 153, 204));
            TextView text = new TextView(getContext());
            text.setText(R.string.action_histogram);
            text.setTextColor(Color.rgb(190, 228, 242));
            // A zero width with weights 3, 1 and 1 gives the title three fifths of the bar and
            // each added icon one fifth.
            addView(text, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
            // The params are read back after addView so the gravity and margins change the object
            // that was just attached.
            LayoutParams textLp = ((LayoutParams) text.getLayoutParams());
            textLp.gravity = Gravity.TOP | Gravity.RIGHT;
            textLp.topMargin = GeometryUtils.dpToPx(8);
            textLp.leftMargin = GeometryUtils.dpToPx(8);

            ImageView btnMinimize = new ImageView(getContext());
            btnMinimize.setImageResource(R.drawable.ab_minimize);

            ImageView btnClose = new ImageView(getContext());
            btnClose.setImageResource(R.drawable.ab_cancel);

            ImageView btnOverflow = new ImageView(getContext());
            btnOverflow.setImageResource(R.drawable.ab_overflow_menu);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Drops the pending timeout first, so it cannot fire after this tap has
                    // already closed the menu.
                    removeCallbacks(timeoutTask);
                    setState(State.histogram);
                }
            });
            btnMinimize.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setState(State.btn);
                }
            });
            btnClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close does not change local state; showing or hiding the histogram is left
                    // to PerspectiveManager.
                    PerspectiveManager.get(getContext()).toggleHistogram();
                }
            });

            addView(btnMinimize, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            addView(btnClose, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Message codes for the handler: MENU_TIMEOUT closes the menu, and CANCEL_TIMEOUT removes any
     * MENU_TIMEOUT messages still queued.
     */
    private static final int MENU_TIMEOUT = 1;
    private static final int CANCEL_TIMEOUT = 2;
    private View histogramView, menuView, buttonView;
    private Handler handler;
    private State state = State.histogram;
    /**
     * Holds the last scheduled timeout so a tap on the menu bar can cancel it.
     */
    private Runnable timeoutTask;

    public enum State {histogram, menu, btn}

    public HistogramViewWrapper(Context context) {
        super(context);
        histogramView = new HistogramView(getContext());
        menuView = new MenuView(getContext());
        buttonView = new ImageView(getContext());
        ((ImageView) buttonView).setImageResource(R.drawable.oi_histogram_button);

        // The timeout goes through this handler instead of changing state directly, and the state
        // check below makes a late timeout harmless if the user has already minimized.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message inputMessage) {
                switch (inputMessage.what) {
                    case MENU_TIMEOUT:
                        if (state == State.menu) {
                            setState(State.histogram);
                        }
                        break;
                    case CANCEL_TIMEOUT:
                        handler.removeMessages(MENU_TIMEOUT);
                        break;
                }
                // Returning true marks each message as handled.
                return true;
            }
        });

        addView(histogramView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(menuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The icon is wrap-content sized, while the histogram and menu fill the frame.
        addView(buttonView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setState(State.histogram);
            }
        });

        // These are FrameLayout params, so gravity pins the icon to the top-right corner, 16dp in
        // from each edge.
        LayoutParams buttonLp = ((LayoutParams) buttonView.getLayoutParams());
        buttonLp.gravity = Gravity.TOP | Gravity.RIGHT;
        buttonLp.topMargin = GeometryUtils.dpToPx(16);
        buttonLp.rightMargin = GeometryUtils.dpToPx(16);

        // Applies the initial visibility so only the histogram is shown at start.
        setState(State.histogram);
        setBackgroundResource(R.drawable.btm_black_border);
        // The 1dp bottom padding leaves a strip that children do not cover, where the background
        // shows through.
        setPadding(0, 0, 0, GeometryUtils.dpToPx(1));

        histogramView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setState(State.menu);
                timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        handler.obtainMessage(MENU_TIMEOUT).sendToTarget();
                    }
                };
                // The menu closes 3000 ms after the tap unless the menu bar is tapped first.
                postDelayed(timeoutTask, 3000);
            }
        });
    }

    /**
     * Each child is visible only in its own state, and the icon state drops the frame background
     * so only the floating icon remains.
     */
    public void setState(State state) {
        this.state = state;

        histogramView.setVisibility(state == State.histogram ? VISIBLE : GONE);
        menuView.setVisibility(state == State.menu ? VISIBLE : GONE);
        buttonView.setVisibility(state == State.btn ? VISIBLE : GONE);
        setBackgroundResource(state == State.btn ? 0 : R.drawable.btm_black_border);
    }
}
