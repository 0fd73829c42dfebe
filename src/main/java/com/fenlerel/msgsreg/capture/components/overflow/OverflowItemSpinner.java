/*
 * Popup entry showing a Spinner; the subclass supplies its adapter, starting index and selection
 * listener.
 */
package com.fenlerel.msgsreg.capture.components.overflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.fenlerel.msgsreg.camera.R;

public abstract class OverflowItemSpinner implements OverflowItem {

    @Override
    public View getView(Context context, ViewGroup parent, final OverflowPopup overflowPopup) {
        // The layout's root must itself be a Spinner. The adapter is set first because the
        // selection index refers to its items.
        Spinner spinner = (Spinner) LayoutInflater.from(context).inflate(R.layout.overflow_item_spinner, parent);
        spinner.setAdapter(getAdapter());
        spinner.setSelection(getInitialItemIndex());
        spinner.setOnItemSelectedListener(getListener());
        return spinner;
    }

    protected abstract AdapterView.OnItemSelectedListener getListener();

    protected abstract int getInitialItemIndex();

    protected abstract SpinnerAdapter getAdapter();
}
