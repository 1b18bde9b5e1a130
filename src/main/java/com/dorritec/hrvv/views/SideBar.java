/*
 * Draws the 27 entries of LETTERS in equal horizontal bands down the view and turns the touch
 * position into a band index. dispatchTouchEvent handles every event itself: while the finger is
 * down it shades the background and reports each new letter once to the listener and the text
 * view, and on up or cancel it removes the shading and the highlight and hides the text view.
 * choose holds the highlighted index, -1 for none, and onDraw paints that letter in a second
 * color.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical A-Z (and #) index; touching or sliding over it reports the letter under the finger
 * and shows it in the text view given by setTextView.
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    private int choose = -1;
    private final Paint paint = new Paint();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Each letter gets an equal share of the height; e.g. a 540 px view gives bands of 20 px.
        float singleHeight = (float) getHeight() / LETTERS.length;
        // Text fills 80% of a band but never exceeds 14 sp; e.g. 20 px bands give 16 px unless 14
        // sp is smaller on this screen.
        float textSize = Math.min(singleHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(textSize);
            paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.rgb(33, 65, 98));
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // The baseline sits half of (band + text size) into the band, which roughly centres
            // the glyph; e.g. band 20, text 16 and index 2 give 40 + 18 = 58.
            float y = singleHeight * i + (singleHeight + textSize) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Scales y to a band index; e.g. y 130 in a 540 px view gives 130 / 540 * 27 = 6.5,
        // truncated to 6, "G". A finger well past the top or bottom edge gives an index outside 0
        // to 26, which the range check below skips.
        int c = (int) (event.getY() / getHeight() * LETTERS.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            invalidate();
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        setBackgroundColor(0x33000000);
        // Only a change of letter is reported, so sliding within one band calls the listener once.
        if (c != choose && c >= 0 && c < LETTERS.length) {
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[c]);
            }
            if (textDialog != null) {
                textDialog.setText(LETTERS[c]);
                textDialog.setVisibility(View.VISIBLE);
            }
            choose = c;
            invalidate();
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
