/*
 * Custom LinearLayout that inflates its own child layout once XML inflation finishes, then
 * switches between a progress panel and a no-results panel. Callers can also attach a retry click
 * handler. The child views are looked up in onFinishInflate, so setProgressEnabled and
 * setRetryOnClickListener only work after that has run.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorritec.hrvv.R;

public class SearchProgressView extends LinearLayout {
    private LinearLayout layoutProgressbar;
    private LinearLayout layoutNoResult;
    private Button buttonRetry;

    public SearchProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true shows the progress panel and hides the no-results panel, and false does the reverse, so
     * each call leaves exactly one of the two visible.
     */
    public void setProgressEnabled(boolean enabled) {
        if (enabled) {
            startProgress();
        } else {
            stopProgress();
        }
    }

    public void setRetryOnClickListener(OnClickListener l) {
        this.buttonRetry.setOnClickListener(l);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        inflate(getContext(), R.layout.view_search_progress, this);

        // In the layout editor the lookups are skipped, so the three fields stay null there.
        if (isInEditMode()) {
            return;
        }

        layoutProgressbar = (LinearLayout) findViewById(R.id.view_search_progress_layout_progress);
        layoutNoResult = (LinearLayout) findViewById(R.id.view_search_progress_layout_no_results);
        buttonRetry = (Button) findViewById(R.id.view_search_progress_button_retry);
    }

    private void startProgress() {
        layoutProgressbar.setVisibility(VISIBLE);
        layoutNoResult.setVisibility(GONE);
    }

    private void stopProgress() {
        layoutProgressbar.setVisibility(GONE);
        layoutNoResult.setVisibility(VISIBLE);
    }
}
