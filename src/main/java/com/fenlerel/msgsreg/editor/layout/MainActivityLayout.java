/*
 * Builds the editor screen as a vertical stack: a horizontally scrolling strip with one toolbar
 * per StateToolbar, the Editor filling the remaining height, and a scrolling picker with a button
 * for each tool the Editor's tools controller lists. A tap goes through onToolPicked and
 * openToolState, which start the matching tool in the Editor and, once it has started, call
 * showToolbar. showToolbar keeps state and previous, shows only the matching toolbar and
 * highlights its picker button. Every toolbar is built first, and initialize runs on each only
 * after all three strips are added to this layout.
 */
package com.fenlerel.msgsreg.editor.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fenlerel.msgsreg.editor.editor.Editor;
import com.fenlerel.msgsreg.editor.editor.Tool;
import com.fenlerel.msgsreg.editor.editor.ToolFill;
import com.fenlerel.msgsreg.editor.toolbars.Toolbar;
import com.fenlerel.msgsreg.editor.toolbars.ToolbarAdjustment;
import com.fenlerel.msgsreg.editor.toolbars.ToolbarCrop;
import com.fenlerel.msgsreg.editor.toolbars.ToolbarFill;
import com.fenlerel.msgsreg.editor.toolbars.ToolbarFx;
import com.fenlerel.msgsreg.editor.toolbars.ToolbarShape;
import com.fenlerel.msgsreg.editor.toolbars.draw.ToolbarDraw;
import com.fenlerel.msgsreg.editor.toolbars.move.ToolbarTransform;
import com.fenlerel.msgsreg.editor.toolbars.select.ToolbarClipper;
import com.fenlerel.msgsreg.editor.toolbars.text.ToolbarText;

import java.util.EnumMap;
import java.util.Map;

/**
 * The editor screen: the current tool's toolbar, the Editor and a picker with a button per tool.
 */
public class MainActivityLayout extends LinearLayout {

    /**
     * One value per toolbar; the declaration order is the order the toolbars are stacked and the
     * order stateOf scans.
     */
    public enum StateToolbar {
        draw, select, transform, text, shape, crop, fill, fx, adjustment
    }

    /**
     * Background of the picker button for the shown state; the other buttons get transparent.
     */
    private static final int PICKED = 0xFF90CAF9;
    private final Editor editor;
    /**
     * Filled for every state in the constructor, so toolbars.get returns a toolbar for any state
     * after construction.
     */
    private final Map<StateToolbar, Toolbar> toolbars = new EnumMap<StateToolbar, Toolbar>(StateToolbar.class);
    /**
     * Holds only states that stateOf returned for a listed tool, so a state can lack a button;
     * showToolbar checks for null for that reason.
     */
    private final Map<StateToolbar, View> pickerButtons = new EnumMap<StateToolbar, View>(StateToolbar.class);
    /**
     * state is the state whose toolbar is shown and previous is the one shown before it; both
     * start at draw.
     */
    private StateToolbar state = StateToolbar.draw;
    private StateToolbar previous = StateToolbar.draw;

    public MainActivityLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        editor = new Editor(context);

        // All toolbars sit on top of each other in one FrameLayout, each GONE until showToolbar
        // makes it VISIBLE.
        FrameLayout toolbarArea = new FrameLayout(context);
        for (StateToolbar s : StateToolbar.values()) {
            Toolbar toolbar = buildToolbar(s);
            toolbar.setVisibility(GONE);
            toolbars.put(s, toolbar);
            toolbarArea.addView(toolbar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        HorizontalScrollView toolbarScroll = new HorizontalScrollView(context);
        toolbarScroll.addView(toolbarArea);

        LinearLayout picker = new LinearLayout(context);
        // A tool that getTool never returns maps to draw through stateOf, so its button opens the
        // draw toolbar and replaces draw's entry in pickerButtons.
        for (final Tool tool : editor.getToolsController().getTools()) {
            final StateToolbar s = stateOf(tool);
            Button button = new Button(context);
            button.setText(tool.getTitle());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolPicked(s);
                }
            });
            picker.addView(button);
            pickerButtons.put(s, button);
        }
        HorizontalScrollView pickerScroll = new HorizontalScrollView(context);
        pickerScroll.setBackgroundColor(Color.LTGRAY);
        pickerScroll.addView(picker);

        addView(toolbarScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 gives the editor all the height the two strips leave.
        addView(editor, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(pickerScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (Toolbar toolbar : toolbars.values()) {
            toolbar.initialize();
        }
        // Shows draw without starting a tool; since state is already draw, previous stays draw.
        showToolbar(StateToolbar.draw);
    }

    /**
     * Maps each state to a new toolbar; adjustment is reached through default.
     */
    private Toolbar buildToolbar(StateToolbar s) {
        Context c = getContext();
        switch (s) {
            case draw: return new ToolbarDraw(c, this);
            case select: return new ToolbarClipper(c, this);
            case transform: return new ToolbarTransform(c, this);
            case text: return new ToolbarText(c, this);
            case shape: return new ToolbarShape(c, this);
            case crop: return new ToolbarCrop(c, this);
            case fill: return new ToolbarFill(c, this);
            case fx: return new ToolbarFx(c, this);
            default: return new ToolbarAdjustment(c, this);
        }
    }

    /**
     * Maps each state to its tool instance from the tools controller; stateOf reverses this
     * mapping.
     */
    private Tool getTool(StateToolbar s) {
        Editor.ToolsController tc = editor.getToolsController();
        switch (s) {
            case draw: return tc.getToolDraw();
            case select: return tc.getToolClipper();
            case transform: return tc.getToolTransform();
            case text: return tc.getToolText();
            case shape: return tc.getToolShape();
            case crop: return tc.getToolCropper();
            case fill: return tc.getToolFill();
            case fx: return tc.getToolFx();
            default: return tc.getToolAdjustment();
        }
    }

    /**
     * Compares by reference in enum order; the first state whose tool is this instance wins, and
     * an unmatched tool yields draw.
     */
    private StateToolbar stateOf(Tool tool) {
        for (StateToolbar s : StateToolbar.values()) {
            if (getTool(s) == tool) {
                return s;
            }
        }
        return StateToolbar.draw;
    }

    public Editor getEditor() {
        return editor;
    }

    public StateToolbar getState() {
        return state;
    }

    public Toolbar getToolbar(StateToolbar s) {
        return toolbars.get(s);
    }

    /** What a tap on a picker button does; fill targets the selection, or the layer without one. */
    public void onToolPicked(StateToolbar s) {
        // The fill type is chosen at each tap from whether the editor has a selection at that
        // moment.
        if (s == StateToolbar.fill) {
            editor.getToolsController().getToolFill().setFillType(editor.hasClipper() ? ToolFill.FillType.clipper : ToolFill.FillType.layer);
            openFillControl();
        } else {
            openToolState(s);
        }
    }

    /** Starts the state's tool (unless it is the current one) and then shows its toolbar. */
    public void openToolState(final StateToolbar s) {
        Tool tool = getTool(s);
        // When the tool is already current it is not restarted; its toolbar is only shown and
        // refreshed.
        if (editor.getToolsController().getCurrentTool() == tool) {
            showToolbar(s);
            return;
        }
        // showToolbar runs from the started callback, so state and the visible toolbar change only
        // after the Editor reports that the tool has started.
        editor.getToolsController().startTool(tool, new Editor.OnToolStartedListener() {
            @Override
            public void onToolStarted() {
                showToolbar(s);
            }
        });
    }

    public void openFillControl() {
        openToolState(StateToolbar.fill);
    }

    /** Goes back to the state shown before the current one (a tool control's close request). */
    public void closeToolState() {
        // If previous equals state, draw is opened instead. Example: after draw, text, then fill,
        // previous is text and state is fill, so this opens text, and a second close goes back to
        // fill.
        openToolState(previous != state ? previous : StateToolbar.draw);
    }

    private void showToolbar(StateToolbar s) {
        // previous changes only on a real change, so showing the same toolbar again keeps the
        // state to return to.
        if (s != state) {
            previous = state;
            state = s;
        }
        // Every toolbar and button is reset on each call, so exactly one toolbar is VISIBLE
        // afterwards.
        for (StateToolbar other : StateToolbar.values()) {
            toolbars.get(other).setVisibility(other == s ? VISIBLE : GONE);
            View button = pickerButtons.get(other);
            if (button != null) {
                button.setBackgroundColor(other == s ? PICKED : Color.TRANSPARENT);
            }
        }
        toolbars.get(s).onToolbarActivated();
        toolbars.get(s).onHistoryStateChanged();
    }

    /**
     * After the editor takes the new context, the toolbar follows whichever tool is now current,
     * or draw when there is none; no tool is started here.
     */
    public void onProjectContextReplaced() {
        editor.onProjectContextReplaced();
        Tool current = editor.getToolsController().getCurrentTool();
        showToolbar(current == null ? StateToolbar.draw : stateOf(current));
    }

    public void onProjectContextChange() {
        // Only the shown toolbar is refreshed.
        toolbars.get(state).onHistoryStateChanged();
    }

    /**
     * Tags each event with this class's simple name before passing it to the editor's analytics
     * handler.
     */
    public void sendEvent(String name, Object value) {
        editor.getAnalyticsHandler().sendEvent(MainActivityLayout.class.getSimpleName(), name, value);
    }
}
