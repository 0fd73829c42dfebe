/*
 * Shows an alpha picker for the foreground colour: a "transparent" and an "opaque" label above a
 * touch strip. The strip draws a line pattern, covers it with a gradient from the palette's black
 * to its white, and marks the current alpha with a red rounded rectangle. Down and move touches
 * only move the marker. Only lifting the finger writes the colour back, as white with the chosen
 * alpha, so a drag does not change Colors until release.
 */
package com.fenlerel.msgsreg.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.editor.settings.Colors;
import com.fenlerel.msgsreg.geometry.GeometryUtils;
import com.fenlerel.msgsreg.utils.IDrawer;
import com.fenlerel.msgsreg.utils.MsgsLogger;

public class MaskColorView extends LinearLayout {

    public static final MsgsLogger logger = MsgsLogger.get(MaskColorView.class);

    private Colors colors;

    public MaskColorView(Context context, Colors colors, int height) {
        super(context);
        this.colors = colors;

        setOrientation(LinearLayout.VERTICAL);
        LinearLayout titles = new LinearLayout(getContext());
        titles.addView(text("" + getContext().getString(R.string.mask_color_transparent), Gravity.LEFT),
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        titles.addView(text("" + getContext().getString(R.string.mask_color_opaque), Gravity.RIGHT),
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(titles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The strip's height comes from the constructor, while the labels row wraps its text.
        addView(new CustomPicker(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, height));
        // These are raw pixels, not dp, so the inset looks smaller on dense screens.
        setPadding(10, 10, 10, 10);
    }

    private View text(String s, int gravity) {
        TextView textview = new TextView(getContext());
        // The padding is an eighth of the text size; for example, 32 px text gives 4 px on each
        // side.
        int padding = (int) (textview.getTextSize() / 8.0f);
        textview.setPadding(padding, padding, padding, padding);
        textview.setGravity(gravity);
        textview.setText(s);
        return textview;
    }

    /**
     * Pins values to 0..255, so touches past either end select fully transparent or fully opaque;
     * for example, x = -20 gives 0.
     */
    private float clamp(float val) {
        return Math.max(0, Math.min(val, 255));
    }

    private class CustomPicker extends View implements OnTouchListener {

        private float alpha;

        public CustomPicker(Context context) {
            super(context);
            setOnTouchListener(this);
            // Starts from the current foreground alpha; the RGB part is not kept, because release
            // always writes white.
            alpha = Color.alpha(colors.getFore());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The line pattern is drawn first, so the gradient paints over it.
            new IDrawer.LinesDrawer().draw(canvas, new Matrix(), new RectF(0, 0, getWidth(), getHeight()));

            Shader shader = new LinearGradient(0, 0, getWidth(), 0,
                    colors.getBlack(),
                    colors.getWhite(),
                    Shader.TileMode.CLAMP);

            Paint p = new Paint();
            p.setShader(shader);

            canvas.drawPaint(p);

            // Draw Alpha indicator
            float x = (alpha * getWidth()) / 255.0f;
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFF0000);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(GeometryUtils.dpToPx(3));
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The marker is 20 px wide, centred on x, and inset by a tenth of the height top and
            // bottom; at 100 px high it spans 10 to 90.
            canvas.drawRoundRect(new RectF(x - 10, getHeight() / 10, x + 10, getHeight() - getHeight() / 10), 5, 5, paint);

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // For example, a touch at x = 100 on a 400 px strip gives alpha 63.75, which the
                // int cast on release truncates to 63.
                alpha = clamp(255.0f * event.getX() / getWidth());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                alpha = clamp(255.0f * event.getX() / getWidth());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                alpha = clamp(255.0f * event.getX() / getWidth());
                colors.setFore(Color.argb((int) alpha, 0xFF, 0xFF, 0xFF));
            } else {
                // Other actions, such as a cancel, leave the marker where the last move put it and
                // commit nothing.
                return false;
            }
            invalidate();
            // Consuming the down event is what keeps the following move and up events coming to
            // this view.
            return true;
        }
    }
}
