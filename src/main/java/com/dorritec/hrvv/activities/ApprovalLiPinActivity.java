/*
 * Gathers a gift request in submit. The collection time is chosen through a view this activity
 * listens to, and timeSet writes it back as text; submit then reads that text with the other
 * inputs into an AddLiPinParam.
 */
package com.dorritec.hrvv.activities;

import android.view.View;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.http.ApprovalManager;
import com.dorritec.hrvv.param.AddLiPinParam;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A gift request: gift, number, when to collect it, use and remarks, with the reviewer, copies and
 * pictures of BaseApprovalActivity.
 */
public class ApprovalLiPinActivity extends BaseApprovalActivity {

    /**
     * A 24-hour clock to the minute, so 2:05 pm becomes 14:05; it uses the device's default locale
     * and time zone.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public ApprovalLiPinActivity() {
        super(R.layout.activity_approval_lipin);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // Clicks on the time view reach this activity as the listener.
        findView(R.id.activity_approval_qingjia_input_time_begin).setOnClickListener(this);
        findView(R.id.activity_approval_qingjia_button_submit).setOnClickListener(this);
    }

    /**
     * Casts the view to TextView; the text set here is the value submit later reads for
     * receiveTime.
     */
    @Override
    protected void timeSet(View v, Date date) {
        ((TextView) v).setText(formatter.format(date));
    }

    @Override
    protected void submit() {
        // The time view's text comes back as v[2] and is required like the other fields; only
        // remarks passes 0.
        String[] v = texts(R.id.activity_approval_lipin_input_name, R.string.approval_lipin_name_error,
                R.id.activity_approval_lipin_input_number, R.string.approval_number_error,
                R.id.activity_approval_qingjia_input_time_begin, R.string.approval_lipin_time_error,
                R.id.activity_approval_lipin_input_use, R.string.approval_lipin_use_error,
                R.id.activity_approval_lipin_input_remarks, 0);
        if (v == null) {
            return;
        }
        AddLiPinParam param = new AddLiPinParam();
        param.giftName = v[0];
        param.number = v[1];
        param.receiveTime = v[2];
        param.giftUse = v[3];
        param.remarks = v[4];
        if (withReviewer(param)) {
            ApprovalManager.addApprovalLiPin(param, sent(R.string.approval_lipin_add_success));
        }
    }
}
