/*
 * Gathers a resignation request in submit. Both date views are clicked to pick a day and timeSet
 * writes the day as text; submit then reads them with the reason and suggestion into an
 * AddLiZhiParam.
 */
package com.dorritec.hrvv.activities;

import android.view.View;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.http.ApprovalManager;
import com.dorritec.hrvv.param.AddLiZhiParam;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A resignation request: entry and leaving dates, reason, hand-over notes, with the reviewer, copies and
 * pictures of BaseApprovalActivity.
 */
public class ApprovalLiZhiActivity extends BaseApprovalActivity {

    /**
     * Day only, with no time part; uses the default locale and time zone.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    public ApprovalLiZhiActivity() {
        super(R.layout.activity_approval_lizhi);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // submit reads the begin view as the entry date and the end view as the expected leaving
        // date.
        findView(R.id.activity_approval_qingjia_input_time_begin).setOnClickListener(this);
        findView(R.id.activity_approval_qingjia_input_time_end).setOnClickListener(this);
        findView(R.id.activity_approval_qingjia_button_submit).setOnClickListener(this);
    }

    @Override
    protected void timeSet(View v, Date date) {
        ((TextView) v).setText(formatter.format(date));
    }

    @Override
    protected void submit() {
        // Suggestion is the only input passed with 0; the two dates come back as v[0] and v[1].
        String[] v = texts(R.id.activity_approval_qingjia_input_time_begin, R.string.approval_lizhi_entry_error,
                R.id.activity_approval_qingjia_input_time_end, R.string.approval_lizhi_date_error,
                R.id.activity_approval_lizhi_input_reason, R.string.approval_lizhi_reason_error,
                R.id.activity_approval_lizhi_input_suggestion, 0);
        if (v == null) {
            return;
        }
        AddLiZhiParam param = new AddLiZhiParam();
        param.entryDate = v[0];
        param.estimateResignationDate = v[1];
        param.reasons = v[2];
        param.suggestion = v[3];
        // withReviewer decides whether the request is sent at all.
        if (withReviewer(param)) {
            ApprovalManager.addApprovalLiZhi(param, sent(R.string.approval_lizhi_add_success));
        }
    }
}
