/*
 * Shows a job posting passed in from the previous screen and lets the user recommend a candidate
 * for it by name, cellphone and reason. onCreate reads the Recruit extra and fills the title and
 * time views that initComponents looked up. The recommend button runs internalRecommend, which
 * checks the network, validates the inputs, then posts an InternalRecommendParam through
 * RecruitManager while a progress dialog is shown. The callback closes the dialog and either
 * finishes the screen on code 0 or shows the server's message.
 */
package com.dorritec.hrvv.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.Recruit;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.RecruitManager;
import com.dorritec.hrvv.param.InternalRecommendParam;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InternalRecommendActivity extends AbstractActivity {

    /**
     * Posting being recommended for; its id is sent with the request and its title and insert time
     * are displayed.
     */
    private Recruit recruit;

    private Dialog dialog;

    private TextView textTitle;

    private TextView textTime;

    private EditText inputName;

    private EditText inputCellphone;

    private EditText inputReason;

    public InternalRecommendActivity() {
        super(R.layout.activity_internal_recommend);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must hold a Recruit, since its fields are read below with no null check. The
        // text views are used right after super.onCreate, so initComponents must already have
        // found them by this point.
        recruit = (Recruit) getIntent().getSerializableExtra("hrvv.action.recruit.detail.to.detail");
        dialog = HrvvProgressDialog.create(this, true);

        textTitle.setText(recruit.title);
        textTime.setText(recruit.insertTime);
    }

    @Override
    protected void initComponents() {

        textTitle = findView(R.id.activity_mine_recruit_title);
        textTime = findView(R.id.activity_mine_recruit_text_time);
        inputName = findView(R.id.activity_mine_recruit_input_name);
        inputCellphone = findView(R.id.activity_mine_recruit_input_cellphone);
        inputReason = findView(R.id.activity_mine_recruit_input_reason);
        Button buttonRecommend = findView(R.id.activity_mine_recruit_button_recommend);

        buttonRecommend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                internalRecommend();
            }
        });
    }

    /**
     * Validation stops at the first failing field, checked in order: empty name, empty cellphone,
     * malformed cellphone. The reason may be left empty and is still sent.
     */
    private void internalRecommend() {
        if (!NetworkManager.instance().isDataUp()) {
            UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
            return;
        }

        final String name = inputName.getText().toString();
        String cellphone = inputCellphone.getText().toString();
        String reason = inputReason.getText().toString();

        if (StringUtils.isNullOrEmpty(name)) {
            showShortToast(R.string.mine_recruit_name_null);
        } else if (StringUtils.isNullOrEmpty(cellphone)) {
            showShortToast(R.string.mine_recruit_cellphone_null);
        } else if (!StringUtils.IsValidMobileNo(cellphone)) {
            showShortToast(R.string.mine_recruit_cellphone_error);
        } else {
            try {
                InternalRecommendParam param = new InternalRecommendParam();
                param.recruitId = recruit.id;
                // Name and reason are URL-encoded as UTF-8 before sending, while the cellphone is
                // not; for example a name "A B" goes out as "A+B".
                param.name = URLEncoder.encode(name, "utf-8");
                param.cellphone = cellphone;
                param.description = URLEncoder.encode(reason, "utf-8");

                // A new dialog replaces the one made in onCreate, and both callbacks dismiss the
                // one held here.
                dialog = HrvvProgressDialog.create(this, true);
                dialog.show();

                RecruitManager.internalRecommend(param, new ContentListener<Result>() {

                    @Override
                    public void onSuccess(Result result) {
                        dialog.dismiss();
                        // Code 0 means the recommendation was accepted; any other code shows the
                        // server-provided info text and leaves the form open for another try.
                        if (result.code == 0) {
                            showShortToast(R.string.recommend_success);
                            finish();
                        } else {
                            showShortToast(result.info);
                        }
                    }

                    @Override
                    public void onError(Throwable t, String strMsg) {
                        dialog.dismiss();
                        // An error body is parsed as Result JSON so its info text can be shown.
                        // A null body, or one that is not Result JSON, gets the generic network
                        // error instead.
                        Result result = strMsg != null ? JsonUtils.toObject(strMsg, Result.class) : null;
                        if (result != null) {
                            showShortToast(result.info);
                        } else {
                            showErrorNetWork();
                        }
                    }
                });

            } catch (UnsupportedEncodingException e) {
                // The encode calls come before the dialog is created, so if encoding threw here,
                // no dialog would be shown and no request sent.
                e.printStackTrace();
            }
        }

    }
}
