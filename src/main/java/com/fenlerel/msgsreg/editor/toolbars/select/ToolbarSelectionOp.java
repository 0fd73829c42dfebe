/*
 * Adds only the XML inflation constructor to OptionRadioButtons; all behaviour comes from the base
 * class.
 */
package com.fenlerel.msgsreg.editor.toolbars.select;

import android.content.Context;
import android.util.AttributeSet;

import com.fenlerel.msgsreg.common.ui.options.OptionRadioButtons;

public class ToolbarSelectionOp extends OptionRadioButtons {
    public ToolbarSelectionOp(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
