/*
 * Lists the text alignments offered by the toolbar, pairing each with its icon, its hint string
 * and the Paint.Align value the text tool stores.
 */
package com.fenlerel.msgsreg.editor.toolbars.text;

import android.graphics.Paint;

import com.fenlerel.msgsreg.R;

public enum TextAlign {
    /**
     * Declaration order is the button order in TextAlignAdapter, which indexes values() by
     * position, so reordering constants reorders the buttons.
     */
    left(R.drawable.text_align_left, R.string.tb_text_hint_left,Paint.Align.LEFT),
    center(R.drawable.text_align_center, R.string.tb_text_hint_center,Paint.Align.CENTER),
    right(R.drawable.text_align_right, R.string.tb_text_hint_right,Paint.Align.RIGHT);

    private int drawable;
    private int title;
    private Paint.Align align;

    TextAlign(int drawable, int title, Paint.Align align) {
        this.drawable = drawable;
        this.title = title;
        this.align = align;
    }

    public int getDrawable() {
        return drawable;
    }

    public int getTitle() {
        return title;
    }

    public Paint.Align getAlign(){
        return this.align;
    }
}
