/*
 * Builds the text toolbar and binds its four controls to the editor's text tool: font list,
 * alignment buttons, fill color and size. initialize gives each control an adapter or listener
 * that reads from the tool and writes to it, and every write is followed by pushSettings. It also
 * registers a tool listener that calls refresh, so every control rereads the tool when the tool's
 * settings change. The constructor only inflates the layout and sets hints, so initialize must run
 * before the controls do anything.
 */
package com.fenlerel.msgsreg.editor.toolbars.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.geometry.GeometryUtils;
import com.fenlerel.msgsreg.common.serialize.SerializableColor;
import com.fenlerel.msgsreg.common.serialize.SerializableColorSolid;
import com.fenlerel.msgsreg.common.ui.color.OptionColor;
import com.fenlerel.msgsreg.common.ui.options.OptionDropView;
import com.fenlerel.msgsreg.common.ui.options.OptionRadioButtons;
import com.fenlerel.msgsreg.common.ui.options.OptionSelectFromList;
import com.fenlerel.msgsreg.common.ui.options.OptionSelectValue;
import com.fenlerel.msgsreg.common.utils.ViewUtils;
import com.fenlerel.msgsreg.editor.editor.Editor;
import com.fenlerel.msgsreg.editor.editor.ToolTexter;
import com.fenlerel.msgsreg.editor.layout.MainActivityLayout;
import com.fenlerel.msgsreg.editor.layout.MainTextEditor;
import com.fenlerel.msgsreg.editor.toolbars.Toolbar;

public class ToolbarText extends Toolbar {

    public ToolbarText(Context context, MainActivityLayout mainActivityLayout) {
        super(context, mainActivityLayout);

        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_text, this);
        // Hints are attached by view id, so they have to be set after the layout above is
        // inflated.
        ViewUtils.setHint(this, R.id.text_align, R.string.tb_text_hint_center);
        ViewUtils.setHint(this, R.id.text_fill, R.string.tb_text_hint_color);
        ViewUtils.setHint(this, R.id.text_size, R.string.tb_text_hint_size);
    }

    public ToolTexter getToolText() {
        return getToolsController().getToolText();
    }

    public Editor.ToolsController getToolsController() {
        return getEditor().getToolsController();
    }

    // region toolbar
    @Override
    public void initialize() {

        // The second argument is 200 dp converted to pixels for the current screen density.
        OptionSelectFromList.find(this, R.id.text_font)
                .setAdapter(new FontsAdapter(getEditor(), getEditor().getFontsManager()), GeometryUtils.dpToPx(200));

        OptionSelectFromList.find(this, R.id.text_font).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean isOpen) {
                // Each drop-down reports opening and closing as an event named with the toolbar's
                // prefix plus a control suffix, and the open state is sent as the value.
                sendEvent(getEventPreffix() + "_text_font", isOpen);
            }
        });

        OptionRadioButtons.find(this, R.id.text_align).setAdapter(new TextAlignAdapter(getEditor()));

        OptionColor.find(this, R.id.text_fill).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean isOpen) {
                sendEvent(getEventPreffix() + "_text_color", isOpen);
            }
        });

        OptionColor.find(this, R.id.text_fill).setAdapter(new OptionColor.Adapter() {
            @Override
            public void setColorValue(SerializableColor value) {
                // The picked color passes through SerializableColorSolid.getSolidColor before it
                // is stored, and getColorValue wraps the stored fill in a new
                // SerializableColorSolid, so the control only sees solid colors.
                getToolText().setColorFill(SerializableColorSolid.getSolidColor(value));
                getToolText().pushSettings();
            }

            @Override
            public SerializableColor getColorValue() {
                return new SerializableColorSolid(getToolText().getColorFill());
            }
        });
        // The editor is handed to the color control as its eyedropper source.
        OptionColor.find(this, R.id.text_fill).setEyedropper(getEditor());

        OptionSelectValue.find(this, R.id.text_size).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean isOpen) {
                sendEvent(getEventPreffix() + "_text_size", isOpen);
            }
        });
        OptionSelectValue.find(this, R.id.text_size).setListener(
                new OptionSelectValue.Listener() {
                    @Override
                    public void onValueChanged(float value) {
                        // Each size change goes straight to the tool and is pushed at once rather
                        // than waiting for the drop-down to close.
                        getToolText().setTextSize(value);
                        getToolText().pushSettings();
                    }

                    @Override
                    public float getValue() {
                        return getToolText().getTextSize();
                    }
                });

        // Every call to initialize gives the tool a new MainTextEditor.
        getToolText().setTextEditor(new MainTextEditor(getContext(), getEditor()));
        // This listener is registered after all the controls are wired, so a refresh it triggers
        // finds every control already bound.
        getToolText().setListener(new ToolTexter.Listener() {
            @Override
            public void onSettingsChanged() {
                refresh();
            }
        });
        // The first refresh loads the tool's current values into the controls.
        refresh();
    }

    private void refresh() {
        // The fill settings group is set visible on every refresh.
        findViewById(R.id.fill_settings).setVisibility(View.VISIBLE);
        OptionColor.find(this, R.id.text_fill).refresh();
        OptionSelectValue.find(this, R.id.text_size).refresh();
        OptionSelectFromList.find(this, R.id.text_font).refresh();
        OptionRadioButtons.find(this, R.id.text_align).refresh();
    }
    // endregion

}
