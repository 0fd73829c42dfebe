/*
 * Lists the SelectionShapeType constants, by position, for the selection-shape carousel in
 * ToolbarClipper. The chosen shape is never stored here. isItemSelected compares an item with the
 * ToolClipper's selection type, and setItemSelected writes the new type there after sending an
 * analytics event.
 */
package com.fenlerel.msgsreg.editor.toolbars.select;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgsreg.common.ui.options.OptionSelectItemAdapter;
import com.fenlerel.msgsreg.editor.editor.Editor;
import com.fenlerel.msgsreg.editor.settings.ShapeType;
import com.fenlerel.msgsreg.editor.toolbars.Toolbar;

class SelectionShapeAdapter implements OptionSelectItemAdapter {
    private Editor editor;

    SelectionShapeAdapter(final Editor editor) {
        this.editor = editor;
    }

    public Context getContext() {
        return editor.getContext();
    }

    public Editor getEditor() {
        return editor;
    }

    /**
     * Indexes declaration order; a position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public SelectionShapeType getItem(final int position) {
        return SelectionShapeType.values()[position];
    }

    @Override
    public int getCount() {
        return SelectionShapeType.values().length;
    }

    @Override
    public Drawable getDrawable(final int position) {
        return getContext().getResources().getDrawable(SelectionShapeType.values()[position].getDrawable());
    }

    @Override
    public int getTitle(final int position) {
        return SelectionShapeType.values()[position].getTitle();
    }

    @Override
    public void setItemSelected(final int position) {
        final ShapeType shapeType = SelectionShapeType.values()[position].getShapeType();
        // The event uses the simple names of Toolbar and ToolbarClipper with the ShapeType as its
        // value. It is sent before the tool is changed.
        editor.getAnalyticsHandler().sendEvent(Toolbar.class.getSimpleName(), ToolbarClipper.class.getSimpleName(), shapeType);
        getEditor().getToolsController().getToolClipper().setSelectionType(shapeType);
    }

    @Override
    public boolean isItemSelected(final int position) {
        // Exactly one position matches at a time, because each constant maps to a distinct
        // ShapeType.
        return getEditor().getToolsController().getToolClipper().getSelectionType() == getItem(position).getShapeType();
    }
}
