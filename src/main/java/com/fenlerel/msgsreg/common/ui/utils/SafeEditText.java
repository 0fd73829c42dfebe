/*
 * An EditText whose touch handling absorbs an IndexOutOfBoundsException from the base class
 * instead of letting it crash the app.
 */
package com.fenlerel.msgsreg.common.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText that survives the platform's selection IndexOutOfBoundsException on touch.
 */
public class SafeEditText extends EditText {

    public SafeEditText(Context context) {
        super(context);
    }

    public SafeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IndexOutOfBoundsException e) {
            // The failing event is reported as handled and otherwise dropped.
            return true;
        }
    }
}
