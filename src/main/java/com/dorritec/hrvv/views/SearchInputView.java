/*
 * Provides a search bar with a ClearableEditTextView and a search button, built from its own
 * inflated layout. Releasing Enter, picking a dropdown item and pressing the button all go through
 * startSearch. startSearch hides the keyboard and trims the text, reports it to the
 * OnSearchListener only when it is non-empty, and then moves focus to a dummy view. The button is
 * enabled only while the input has text, and clearing the input is forwarded to the listener's
 * onClear.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.utils.StringUtils;

public class SearchInputView extends LinearLayout {

    private Button buttonSearch;

    private ClearableEditTextView textInput;
    private View dummyFocusView;
    private LinearLayout layoutRoot;

    /**
     * May be null; onSearch and onClear skip the callback in that case.
     */
    private OnSearchListener onSearchListener;

    public SearchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnSearchListener getOnSearchListener() {
        return onSearchListener;
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public boolean isEmpty() {
        // The untrimmed text is checked, so whitespace-only input counts as non-empty here even
        // though startSearch would not report it.
        return textInput.getText().length() == 0;
    }

    /**
     * Gets the edittext text as string
     *
     * @return
     */
    public String getText() {
        return textInput.getText();
    }

    /**
     * Updates this textview hint string.
     *
     * @param newHint The new hint string.
     */
    public void updateHint(String newHint) {
        textInput.setHint(newHint);
    }

    /**
     * set the layout's background drawable
     *
     * @param resid
     */
    public void setBackground(int resid) {
        // This overload takes a resource id and applies it to the inner root layout, not to this
        // view.
        layoutRoot.setBackgroundResource(resid);
    }

    /**
     * Set the edittext's background drawable
     *
     * @param resid
     */
    public void setInputBackground(int resid) {
        textInput.setBackground(resid);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        inflate(getContext(), R.layout.view_searchinput, this);

        if (!this.isInEditMode()) {
            layoutRoot = (LinearLayout) findViewById(R.id.view_search_input_root);
            textInput = (ClearableEditTextView) findViewById(R.id.view_search_input_text_input);

            textInput.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key release acts, so one Enter press gives one search. Returning
                    // true consumes the key so the field does not receive the Enter.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER)
                            && (event.getAction() == KeyEvent.ACTION_UP)) {
                        // Check when press enter, trigger search event
                        startSearch(v);
                        return true;
                    }
                    return false;
                }
            });

            textInput.setOnActionListener(new ClearableEditTextView.OnActionListener() {
                @Override
                public void onTextChanged(View v, String text) {
                    if (StringUtils.isNullOrEmpty(text)) {

                        buttonSearch.setEnabled(false);
                    } else {
                        buttonSearch.setEnabled(true);
                    }
                }

                @Override
                public void onClear(View v) {
                    // The qualified call reaches the outer view's private onClear, not this
                    // listener's own onClear.
                    SearchInputView.this.onClear();
                }
            });

            // Picking a suggestion searches with the input field as the view whose window token
            // hides the keyboard.
            textInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Trigger the search when the user selects a text from
                    // auto
                    // complete dropdown list box.
                    startSearch(textInput);
                }
            });

            // Focus target that startSearch uses to pull focus off the input after a search.
            dummyFocusView = findViewById(R.id.view_search_input_linearlayout_dummy);

            buttonSearch = (Button) findViewById(R.id.view_search_input_button_search);
            // The button starts disabled when the field is empty at inflate, before any
            // text-change callback fires.
            if (StringUtils.isNullOrEmpty(textInput.getText())) {
                buttonSearch.setEnabled(false);
            }
            buttonSearch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearch(v);
                }
            });
        }
    }

    private void startSearch(View v) {
        // The keyboard is hidden, and focus later moves to the dummy view, whether or not a search
        // is reported.
        hideSoftInput(v);

        // Surrounding spaces are dropped: "  jobs " is searched as "jobs", while "   " trims to
        // length 0 and triggers no callback.
        String searchText = textInput.getText().trim();
        // Searches started here always report media type 0.
        int mediaType = 0;

        // Check if the input value is valid
        if (searchText.length() > 0) {
            onSearch(searchText, mediaType);
        }

        // Move the focus away from the input to the dummy view
        dummyFocusView.requestFocus();
    }

    private void onSearch(String text, int mediaTypeId) {
        if (onSearchListener != null) {
            onSearchListener.onSearch(this, text, mediaTypeId);
        }
    }

    /**
     * Invoke this when the search input text is cleared.
     */
    private void onClear() {
        if (onSearchListener != null) {
            onSearchListener.onClear(this);
        }
    }

    private void hideSoftInput(View v) {
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
        {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * onSearch and onClear receive this SearchInputView as their view argument.
     */
    public interface OnSearchListener {
        /**
         * Occurs when search button is clicked.
         *
         * @param view
         * @param text
         * @param mediaTypeId
         */
        void onSearch(View view, String text, int mediaTypeId);

        void onMediaTypeSelected(View view, int mediaTypeId);

        /**
         * Occurs when the input text is cleared by user.
         *
         * @param view
         */
        void onClear(View view);
    }

}
