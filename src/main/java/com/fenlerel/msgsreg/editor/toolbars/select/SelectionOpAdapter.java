/*
 * Feeds the selection-operation choices to an option list. Position n is the nth SelectionOpItem
 * constant. Reading and changing the selection both go to the Region.Op held by the editor's
 * ToolClipper, so the adapter keeps no selection of its own.
 */
package com.fenlerel.msgsreg.editor.toolbars.select;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgsreg.common.ui.options.OptionSelectItemAdapter;
import com.fenlerel.msgsreg.editor.editor.Editor;

public class SelectionOpAdapter implements OptionSelectItemAdapter {
    private Editor editor;

    public SelectionOpAdapter(final Editor editor) {
        this.editor = editor;
    }

    /**
     * Indexes the enum's declaration order; a position outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private SelectionOpItem getItem(final int position) {
        return SelectionOpItem.values()[position];
    }

    @Override
    public int getCount() {
        return SelectionOpItem.values().length;
    }

    @Override
    public Drawable getDrawable(final int position) {
        return getContext().getResources().getDrawable(SelectionOpItem.values()[position].getDrawable());
    }

    @Override
    public int getTitle(final int position) {
        return SelectionOpItem.values()[position].getTitle();
    }

    @Override
    public boolean isItemSelected(final int position) {
        // True for exactly the item whose op equals the clipper's current op; if that op has no
        // constant, no item is selected.
        return getItem(position).getOp() == getEditor().getToolsController().getToolClipper().getSelectionOp();
    }

    @Override
    public void setItemSelected(final int position) {
        getEditor().getToolsController().getToolClipper().setSelectionOp(getItem(position).getOp());
    }

    public Editor getEditor() {
        return editor;
    }

    public Context getContext() {
        return getEditor().getContext();
    }
}
