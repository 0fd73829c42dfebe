/*
 * Feeds the font picker list from the editor's FontsManager and ties it to the text tool.
 * buildView and getTitle read the font at an index, setSelectedItem writes that font into the text
 * tool, and getSelectedItem finds the tool's current font back in the list. The list is fetched
 * from the manager on every call, so an index always refers to whatever list the manager returns
 * at that moment.
 */
package com.fenlerel.msgsreg.editor.toolbars.text;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.fenlerel.msgsreg.common.serialize.SerializableFont;
import com.fenlerel.msgsreg.common.ui.options.OptionListAdapter;
import com.fenlerel.msgsreg.editor.editor.Editor;
import com.fenlerel.msgsreg.editor.editor.ToolTexter;
import com.fenlerel.msgsreg.editor.settings.FontsManager;

import java.util.List;

public class FontsAdapter implements OptionListAdapter {

    private Editor editor;
    private FontsManager fontsManager;

    public FontsAdapter(Editor editor, FontsManager manager) {
        this.editor = editor;
        this.fontsManager = manager;
    }

    @Override
    public int getCount() {
        return getFontsManager().getFonts().size();
    }

    @Override
    public View buildView(int i) {
        // A new row view is built on every call; nothing is reused between rows.
        FontItemView fontItemView = new FontItemView(editor.getContext());
        fontItemView.setFont(getItem(i));
        return fontItemView;
    }

    @Override
    public String getTitle(int i) {
        return getItem(i).getTitle();
    }

    @Override
    public Drawable getDrawable(int i) {
        return null;
    }

    public SerializableFont getItem(int i) {
        return getFontsManager().getFonts().get(i);
    }

    private FontsManager getFontsManager() {
        return this.fontsManager;
    }

    @Override
    public void setSelectedItem(int i) {
        ToolTexter tool = editor.getToolsController().getToolText();
        tool.setFont(getItem(i));
        // Setting the font does not publish it on its own, so pushSettings follows it, as after
        // every tool change in these toolbars.
        tool.pushSettings();
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getSelectedItem() {
        SerializableFont selectedFont = editor.getToolsController().getToolText().getFont();

        List<SerializableFont> fonts = getFontsManager().getFonts();
        int n = fonts.size();
        for (int i = 0; i < n; ++i) {
            SerializableFont font = fonts.get(i);
            // Fonts match by typeface, not by title, so entries sharing a typeface resolve to the
            // first of them; -1 means the tool's font is in no entry.
            if (font.getTypeface().equals(selectedFont.getTypeface()))
                return i;
        }
        return -1;
    }
}
