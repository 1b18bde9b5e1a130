/*
 * Provides a two-button control that inflates its own layout and reports plus and minus presses to
 * a single OnFontChangeListener. The buttons are wired in onFinishInflate, in the layout editor
 * too. Each click reads the listener field at that moment, so a press with no listener set is
 * simply dropped.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorritec.hrvv.R;

public class FontChangeView extends LinearLayout {

    /**
     * There is only one listener; setting a new one replaces the old.
     */
    private OnFontChangeListener listener;

    public FontChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontChangeView(Context context) {
        super(context);
    }

    public OnFontChangeListener getOnFontChangeListener() {
        return listener;
    }

    public void setOnFontChangeListener(OnFontChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        inflate(getContext(), R.layout.view_font_change, this);

        Button buttonPlus = (Button) findViewById(R.id.view_button_plus);
        Button buttonMinus = (Button) findViewById(R.id.view_button_minus);

        buttonPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlus();
                }
            }
        });
        buttonMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMinus();
                }
            }
        });
    }

    /**
     * The callbacks carry no amount, so the receiver decides how far the size changes per press.
     */
    public interface OnFontChangeListener {

        void onPlus();

        void onMinus();
    }

}
