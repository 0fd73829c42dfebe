/*
 * Builds the drawing toolbar and connects its option controls to the editor's ToolDraw. The
 * constructor inflates the layout and sets hint text, and initialize wires every control so that
 * it reads and writes the brush, erase and mask images of ToolDraw directly. Picking a tool in
 * DrawToolViewAdapter sends a "brush" event and, when the tool has defaults, loads their saved
 * settings. It then switches the ToolDraw type and shows only the control groups that fit the
 * selected type. Every option except the advanced one reports opening and closing through
 * sendEvent, with a name made from getEventPreffix plus a suffix. onToolbarActivated must only run
 * after initialize, because visibility reads the adapter's selection.
 */
package com.fenlerel.msgsreg.editor.toolbars.draw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.geometry.GeometryUtils;
import com.fenlerel.msgsreg.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgsreg.common.serialize.SerializableColor;
import com.fenlerel.msgsreg.common.ui.color.OptionColor;
import com.fenlerel.msgsreg.common.ui.options.OptionDropView;
import com.fenlerel.msgsreg.common.ui.options.OptionSelectFromList;
import com.fenlerel.msgsreg.common.ui.options.OptionSelectValue;
import com.fenlerel.msgsreg.common.utils.ViewUtils;
import com.fenlerel.msgsreg.editor.editor.ToolDraw;
import com.fenlerel.msgsreg.editor.layout.MainActivityLayout;
import com.fenlerel.msgsreg.editor.layout.fx.FxDrawable;
import com.fenlerel.msgsreg.editor.settings.BrushManager;
import com.fenlerel.msgsreg.editor.settings.BrushSettingsDefaults;
import com.fenlerel.msgsreg.editor.toolbars.Toolbar;

public class ToolbarDraw extends Toolbar {
    /**
     * Holds the draw-tool list and its current selection, which acceptedVisibillity reads to pick
     * group visibility; it stays null until initialize assigns it.
     */
    private DrawToolViewAdapter drawToolViewAdapter;
    /**
     * Popup for the advanced brush settings; the draw-type listener passes it the selected tool's
     * defaults so it can show them.
     */
    private DrawToolAdvancedPopup advancedSettings;

    public ToolbarDraw(Context context, MainActivityLayout layout) {
        super(context, layout);
        // Inflating with this as the root attaches the layout's views to the toolbar, so the
        // findViewById and find(this, id) calls below can reach them.
        LayoutInflater.from(getContext())
                .inflate(R.layout.toolbar_draw, this);
        // The size, blur and opacity hint strings are reused by the matching controls of the
        // brush, erase and mask groups.
        ViewUtils.setHint(this, R.id.draw_type_list, R.string.tb_brush_select_brush);
        ViewUtils.setHint(this, R.id.brush_color, R.string.tb_brush_hint_color);
        ViewUtils.setHint(this, R.id.brush_size, R.string.tb_brush_hint_size);
        ViewUtils.setHint(this, R.id.brush_blur, R.string.tb_brush_hint_blur);
        ViewUtils.setHint(this, R.id.brush_erase_size, R.string.tb_brush_hint_size);
        ViewUtils.setHint(this, R.id.brush_erase_opacity, R.string.tb_brush_hint_opacity);
        ViewUtils.setHint(this, R.id.brush_erase_blur, R.string.tb_brush_hint_blur);
        ViewUtils.setHint(this, R.id.brush_mask_blur, R.string.tb_brush_hint_blur);
        ViewUtils.setHint(this, R.id.brush_mask_opacity, R.string.tb_brush_hint_opacity);
        ViewUtils.setHint(this, R.id.brush_mask_size, R.string.tb_brush_hint_size);
        ViewUtils.setHint(this, R.id.brush_advanced, R.string.tb_brush_hint_advanced);
    }

    @Override
    public void initialize() {
        // On a selection change the steps run in order: send the event, load settings for the
        // defaults, set the ToolDraw type, then refresh which groups are visible.
        drawToolViewAdapter = new DrawToolViewAdapter(getContext(), new DrawToolViewAdapter.Listener() {
            @Override
            public void onDrawTypeChanged() {
                DrawTool drawTool = drawToolViewAdapter.getSelection();
                getLayout().sendEvent("brush", drawTool);
                BrushSettingsDefaults defaults = drawTool.getDefaults();
                // A tool without defaults keeps the current brush settings, and the popup keeps
                // its previous defaults; only the type and visibility change.
                if (defaults != null) {
                    getToolDraw().setBrushSettings(BrushManager.loadSettingsForDefault(getContext(), defaults));
                    advancedSettings.setDefaults(defaults);
                }
                getToolDraw().setType(drawTool.getType());
                updateOptionsVisibillity();
            }
        });
        // The 280 dp value is converted to pixels before it goes to the list as its size.
        OptionSelectFromList.find(this, R.id.draw_type_list).setAdapter(drawToolViewAdapter, GeometryUtils.dpToPx(280.0F));
        OptionSelectFromList.find(this, R.id.draw_type_list).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_draw_type_list", open);
            }
        });

        OptionColor optionColor = OptionColor.find(this, R.id.brush_color);
        optionColor.setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_color", open);
            }
        });
        // The adapter works on the brush image inside ToolDraw, so a chosen color takes effect at
        // once, with no separate apply step.
        optionColor.setAdapter(new OptionColor.Adapter() {
            @Override
            public void setColorValue(SerializableColor value) {
                getToolDraw().getBrushImage().setColorData(value);
            }

            @Override
            public SerializableColor getColorValue() {
                return getToolDraw().getBrushImage().getColorData();
            }
        });
        // Passing the editor lets the color option pick a color from the editor's content.
        optionColor.setEyedropper(getEditor());

        OptionSelectValue.find(this, R.id.brush_size).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_size", open);
            }
        });
        // getValue reads the stroke width back from the brush image, so the control shows the
        // brush's current width rather than a value it stored itself.
        OptionSelectValue.find(this, R.id.brush_size).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float value) {
                getToolDraw().getBrushImage().setStrokeWidth(value);
            }

            @Override
            public float getValue() {
                return getToolDraw().getBrushImage().getStrokeWidth();
            }
        });

        OptionSelectValue.find(this, R.id.brush_blur).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_blur", open);
            }
        });
        OptionSelectValue.find(this, R.id.brush_blur).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float value) {
                // The blur setter takes an int, so the float from the control is cut down, not
                // rounded; for example 3.7 becomes 3.
                getToolDraw().getBrushImage().setStrokeBlur((int) value);
            }

            @Override
            public float getValue() {
                return getToolDraw().getBrushImage().getStrokeBlur();
            }
        });

        // Opacity for the erase image is set as an alpha percent on the color data it returns; the
        // cast drops any fraction, so 49.9 becomes 49.
        OptionSelectValue.find(this, R.id.brush_erase_opacity).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float value) {
                getToolDraw().getEraseImage().getColorData().setAlphaPercent((int) value);
            }

            @Override
            public float getValue() {
                return getToolDraw().getEraseImage().getColorData().getAlphaPercent();
            }
        });
        OptionSelectValue.find(this, R.id.brush_erase_opacity).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_erase_opacity", open);
            }
        });
        OptionSelectValue.find(this, R.id.brush_erase_size).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_erase_size", open);
            }
        });
        OptionSelectValue.find(this, R.id.brush_erase_size).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float value) {
                getToolDraw().getEraseImage().setStrokeWidth(value);
            }

            @Override
            public float getValue() {
                return getToolDraw().getEraseImage().getStrokeWidth();
            }
        });
        OptionSelectValue.find(this, R.id.brush_erase_blur).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_erase_blur", open);
            }
        });
        OptionSelectValue.find(this, R.id.brush_erase_blur).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float value) {
                getToolDraw().getEraseImage().setStrokeBlur((int) value);
            }

            @Override
            public float getValue() {
                return getToolDraw().getEraseImage().getStrokeBlur();
            }
        });

        // The mask opacity seek bar uses a brightness drawable as its progress track, unlike the
        // other value controls.
        OptionSelectValue.find(this, R.id.brush_mask_opacity).getSeekBar().setProgressDrawable(new FxDrawable.Brightness());
        OptionSelectValue.find(this, R.id.brush_mask_opacity).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_mask_opacity", open);
            }
        });
        OptionSelectValue.find(this, R.id.brush_mask_opacity).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float value) {
                // Same pattern as erase opacity, but it acts on the brush mask's color data, with
                // a fractional percent cut down to an int.
                getToolDraw().getBrushMask().getColorData().setAlphaPercent((int) value);
            }

            @Override
            public float getValue() {
                return getToolDraw().getBrushMask().getColorData().getAlphaPercent();
            }
        });
        OptionSelectValue.find(this, R.id.brush_mask_size).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_mask_size", open);
            }
        });
        OptionSelectValue.find(this, R.id.brush_mask_size).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float value) {
                getToolDraw().getBrushMask().setStrokeWidth(value);
            }

            @Override
            public float getValue() {
                return getToolDraw().getBrushMask().getStrokeWidth();
            }
        });
        OptionSelectValue.find(this, R.id.brush_mask_blur).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_mask_blur", open);
            }
        });
        OptionSelectValue.find(this, R.id.brush_mask_blur).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float value) {
                getToolDraw().getBrushMask().setStrokeBlur((int) value);
            }

            @Override
            public float getValue() {
                return getToolDraw().getBrushMask().getStrokeBlur();
            }
        });


        OptionDropView optionAdvanced = OptionDropView.find(this, R.id.brush_advanced);
        // A settings change in the popup replaces the whole brush settings of ToolDraw, in the
        // same way a tool's defaults do in the draw-type listener.
        advancedSettings = new DrawToolAdvancedPopup(getContext(), optionAdvanced, new DrawToolAdvancedPopup.Listener() {
            @Override
            public void onBrushSettingsChanged(SerializableBrushSettings settings) {
                getToolDraw().setBrushSettings(settings);
            }
        });
        // The popup size comes from the max_color_grid_size dimension; the cast to int drops any
        // fraction of a pixel.
        optionAdvanced.setPopupView(advancedSettings, (int) getResources().getDimension(R.dimen.max_color_grid_size));

        // Sets the starting visibility from whatever the adapter selects when it is created,
        // before any change event arrives.
        updateOptionsVisibillity();
    }

    /**
     * Looks up ToolDraw through the editor's tools controller on every call instead of keeping a
     * reference, so every listener works on whatever tool the controller returns at that moment.
     */
    private ToolDraw getToolDraw() {
        return getEditor().getToolsController().getToolDraw();
    }

    @Override
    public void onToolbarActivated() {
        super.onToolbarActivated();
        // Visibility is applied again each time the toolbar becomes active, so the groups match
        // the adapter's current selection.
        updateOptionsVisibillity();
    }

    /**
     * Maps each draw type to its control groups: color-and-size for brush and simple, advanced for
     * brush only, and erase, simple and mask each for their own type. For example, selecting erase
     * makes the erase group VISIBLE and sets the other four to GONE.
     */
    private void updateOptionsVisibillity() {
        findViewById(R.id.brush_wrapper_color_and_size).setVisibility(acceptedVisibillity(ToolDraw.Type.brush, ToolDraw.Type.simple));
        findViewById(R.id.brush_wrapper_advanced).setVisibility(acceptedVisibillity(ToolDraw.Type.brush));

        findViewById(R.id.brush_wrapper_erase).setVisibility(acceptedVisibillity(ToolDraw.Type.erase));

        findViewById(R.id.brush_wrapper_simple).setVisibility(acceptedVisibillity(ToolDraw.Type.simple));

        findViewById(R.id.brush_wrapper_mask).setVisibility(acceptedVisibillity(ToolDraw.Type.mask));
    }

    /**
     * Returns VISIBLE if the selected tool's type equals any of the given types, otherwise GONE,
     * which removes the view from layout instead of just hiding it. With no arguments the result
     * is always GONE, and enum values are compared by identity.
     */
    private int acceptedVisibillity(ToolDraw.Type... types) {
        DrawTool selection = drawToolViewAdapter.getSelection();
        for (ToolDraw.Type t : types) {
            if (t == selection.getType()) {
                return View.VISIBLE;
            }
        }
        return GONE;
    }

}
