/*
 * A list-row view that shows one font's title drawn in that same font, used as the item view for
 * the font drop-down list.
 */
package com.fenlerel.msgsreg.editor.toolbars.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.serialize.SerializableFont;

public class FontItemView extends FrameLayout {

    private TextView textView;

    public FontItemView(Context context) {
        super(context);

        // The row layout is inflated straight into this frame, so the title TextView exists before
        // setFont can be called.
        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_text_font_selector, this);
        textView = (TextView) findViewById(R.id.title);
    }

    public void setFont(SerializableFont font) {
        textView.setText(font.getTitle());
        textView.setTypeface(font.getTypeface());
    }
}
