package com.fenlerel.msgsreg.editor.toolbars;

import android.content.Context;

import com.fenlerel.msgsreg.common.ui.options.OptionWidgetToolbar;
import com.fenlerel.msgsreg.editor.editor.Editor;
import com.fenlerel.msgsreg.editor.layout.MainActivityLayout;

/**
 * Base of the tool toolbars shown by MainActivityLayout.
 */
public abstract class Toolbar extends OptionWidgetToolbar {
    private final MainActivityLayout layout;

    public Toolbar(Context context, MainActivityLayout layout) {
        super(context);
        this.layout = layout;
    }

    /** Called once, after every toolbar of the layout is built. */
    public abstract void initialize();

    /** Follows the editor's state (undo, selection, clipboard); subclasses extend it. */
    protected void refreshToolbarState() {}

    public void onHistoryStateChanged() {
        refreshToolbarState();
    }

    public Editor getEditor() {
        return layout.getEditor();
    }

    public MainActivityLayout getLayout() {
        return layout;
    }

    public String getEventPreffix() {
        return getClass().getSimpleName();
    }

    public void sendEvent(String name, Object value) {
        layout.sendEvent(name, value);
    }

    public void sendEventWithPreffix(String name) {
        sendEvent(getEventPreffix() + "_" + name, null);
    }
}
