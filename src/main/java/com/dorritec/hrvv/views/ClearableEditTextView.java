/*
 * Builds its two children in code: an auto-complete text field filling the width, and a square
 * clear button pinned to the right edge and centred vertically. A text watcher on the field shows
 * the button only while there is text and reports each change to the OnActionListener, if one is
 * set. Tapping the button empties the field and reports onClear. Key and suggestion-click
 * listeners set on this view go to the inner field.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A single-line input with a clear button that shows while it holds text. android:hint and
 * android:inputType given on this view apply to the input.
 */
public class ClearableEditTextView extends RelativeLayout {

    /**
     * Indices read in the constructor follow this order: 0 is hint, 1 is inputType.
     */
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType};

    private AutoCompleteTextView input;
    private ImageButton buttonClear;
    private OnActionListener listener;
    /**
     * Side of the clear button in pixels, also used as the field's right padding so text stops
     * short of the button.
     */
    private int clearSize;

    public ClearableEditTextView(Context context) {
        this(context, null);
    }

    public ClearableEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        CharSequence hint = a.getText(0);
        // Falls back to plain text when no inputType is given.
        int inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT);
        a.recycle();

        float density = getResources().getDisplayMetrics().density;
        // 36dp; at density 3 this is 108 pixels.
        clearSize = (int) (36 * density);

        buttonClear = new ImageButton(context);
        buttonClear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        buttonClear.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        buttonClear.setBackgroundColor(Color.TRANSPARENT);
        buttonClear.setVisibility(View.GONE);
        RelativeLayout.LayoutParams clearParams = new RelativeLayout.LayoutParams(clearSize, clearSize);
        clearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clearParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(buttonClear, clearParams);

        input = new AutoCompleteTextView(context);
        input.setSingleLine(true);
        input.setInputType(inputType);
        input.setHint(hint);
        keepClearButtonSpace();
        RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        inputParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Index 0 puts the field before the button in drawing order, so the button draws on top
        // and gets its taps first.
        addView(input, 0, inputParams);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                buttonClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (listener != null) {
                    listener.onTextChanged(ClearableEditTextView.this, s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        buttonClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires the watcher, so the listener sees onTextChanged with an empty
                // string, and the button hides, before onClear is called.
                input.setText("");
                if (listener != null) {
                    listener.onClear(ClearableEditTextView.this);
                }
            }
        });
    }

    public String getText() {
        return input.getText().toString();
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    public void setBackground(int resId) {
        input.setBackgroundResource(resId);
        // A background resource with its own padding replaces the field's padding, so the right
        // padding is put back afterwards.
        keepClearButtonSpace();
    }

    private void keepClearButtonSpace() {
        input.setPadding(input.getPaddingLeft(), input.getPaddingTop(), clearSize, input.getPaddingBottom());
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        input.setOnItemClickListener(listener);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        // Overridden so key events typed into the inner field reach the listener, rather than
        // events on this layout.
        input.setOnKeyListener(l);
    }

    public interface OnActionListener {
        void onTextChanged(View v, String text);

        void onClear(View v);
    }
}
