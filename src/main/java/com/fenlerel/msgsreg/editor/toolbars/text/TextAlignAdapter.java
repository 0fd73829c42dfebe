/*
 * Backs the alignment radio buttons with the TextAlign constants, using each constant's index in
 * values() as the button position. A button shows as selected when its Paint.Align equals the text
 * tool's current alignment. Choosing a button sends an analytics event, sets the tool's alignment
 * and pushes the tool's settings.
 */
package com.fenlerel.msgsreg.editor.toolbars.text;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgsreg.common.ui.options.OptionSelectItemAdapter;
import com.fenlerel.msgsreg.editor.editor.Editor;
import com.fenlerel.msgsreg.editor.toolbars.Toolbar;

public class TextAlignAdapter implements OptionSelectItemAdapter {
    private Editor editor;

    public TextAlignAdapter(Editor editor) {
        this.editor = editor;
    }

    public Editor getEditor() {
        return editor;
    }

    public Context getContext() {
        return editor.getContext();
    }

    public TextAlign getItem(int position) {
        return TextAlign.values()[position];
    }

    @Override
    public int getCount() {
        return TextAlign.values().length;
    }

    @Override
    public Drawable getDrawable(int position) {
        // Positions outside 0 to 2 throw ArrayIndexOutOfBoundsException from the values() array.
        return getContext().getResources().getDrawable(TextAlign.values()[position].getDrawable());
    }

    @Override
    public int getTitle(int position) {
        return TextAlign.values()[position].getTitle();
    }

    @Override
    public boolean isItemSelected(int position) {
        // Comparing with == is enough here because Paint.Align is an enum.
        return getEditor().getToolsController().getToolText().getTextAligment() == getItem(position).getAlign();
    }

    @Override
    public void setItemSelected(int position) {
        Paint.Align align = getItem(position).getAlign();
        // The event is sent before the tool changes, using the Toolbar and ToolbarText class names
        // and the chosen alignment as its values.
        this.editor.getAnalyticsHandler().sendEvent(Toolbar.class.getSimpleName(), ToolbarText.class.getSimpleName(),align);
        getEditor().getToolsController().getToolText().setTextAligment(align);
        editor.getToolsController().getToolText().pushSettings();
    }
}
