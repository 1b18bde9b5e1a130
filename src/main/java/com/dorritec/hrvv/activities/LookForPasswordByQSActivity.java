/*
 * Runs password recovery by security questions as three steps in one screen, each in its own
 * container. A username is sent to fetch two questions, the typed answers are checked against the
 * answers in that reply, and then a new password is sent with the question ids and answers. Both
 * requests go through the shared LocalSearchEngine, and a single listener, registered in onCreate
 * and removed in onDestroy, handles both replies by their type. The QA reply stores the question
 * ids used later by setupChangePwdParams. A Result reply with code 0 ends the activity with result
 * code 1111.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.engines.DoResetPwdBySQSearchPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.QASearchPerformer;
import com.dorritec.hrvv.entries.QA;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class LookForPasswordByQSActivity extends AbstractActivity implements View.OnClickListener {
  private View vNextContainer;
  private View vNextSuccessContainer;
  private View vNextChangePwdContainer;

  private EditText vUserNameEt;
  private Button vNextBtn;
  private TextView vQ1Tv;
  private TextView vQ2Tv;
  private EditText vA1Et;
  private EditText vA2Et;
  private Button   vCommitBtn;
  private EditText vNewPwdEt;
  private EditText vNewPwdConfirmEt;
  private Button   vPwdCommitBtn;

  /**
   * Ids of the first and second question from the last successful lookup; they are sent back with
   * the reset request.
   */
  private String mQ1Id;
  private String mQ2Id;
  private QA     mQA;
  /**
   * Kept in a field so onDestroy can unregister the same instance from the engine singleton.
   */
  private SearchManagerListener listener;

  public LookForPasswordByQSActivity() {
    super(R.layout.activity_lookfor_qs);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered before any request is made, so replies to both the lookup and the reset requests
    // reach this screen.
    setupGetQATaskListener();
  }

  @Override
  protected void onResume() {
    super.onResume();

  }

  @Override
  protected void onDestroy() {
    // Unregistering stops the engine singleton from calling back into this destroyed activity's
    // views.
    LocalSearchEngine.instance().unregisterListener(listener);
    super.onDestroy();
  }

  @Override
  protected void initComponents() {
    vNextContainer = findView(R.id.lookforQS_layout_nextContainer);
    vNextSuccessContainer = findView(R.id.lookforQS_layout_obtainQSContainer);
    vNextChangePwdContainer = findView(R.id.lookfoQS_layout_newPwdContaier);

    vUserNameEt = findView(R.id.lookforQS_editText_userName);
    vNextBtn = findView(R.id.lookforQS_button_next);
    vNextBtn.setOnClickListener(this);

    vQ1Tv = findView(R.id.lookforQS_textView_q1);
    vQ2Tv = findView(R.id.lookforQS_textView_q2);
    vA1Et = findView(R.id.lookforQS_editText_a1);
    vA2Et = findView(R.id.lookforQS_editText_a2);
    vCommitBtn = findView(R.id.lookforQS_button_commit);
    vCommitBtn.setOnClickListener(this);

    vNewPwdEt = findView(R.id.lookforQS_editText_newPwd);
    vNewPwdConfirmEt = findView(R.id.lookforQS_editText_pwdConfirm);
    vPwdCommitBtn = findView(R.id.lookforQS_button_pwdCommit);
    vPwdCommitBtn.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // The three buttons drive the three steps in order: fetch questions, verify answers, submit
    // the new password.
    switch (v.getId()) {
      case R.id.lookforQS_button_next:
        executeGetQSTask();
        break;
      case R.id.lookforQS_button_commit:
        jumpToChangePwdActivity();
        break;
      case R.id.lookforQS_button_pwdCommit:
        executeChangePwdTask();
        break;
    }
  }

  private void executeGetQSTask() {
    // When offline, only a toast is shown; no request is sent and no progress dialog is created.
    if (NetworkManager.instance().isDataUp()) {
      dialog = HrvvProgressDialog.create(this);
      dialog.show();
      // The request body is the JSON form of a one-entry map holding loginName.
      LocalSearchEngine.instance().performSearch(
        new QASearchPerformer(JsonUtils.toJson(setupQSParams())));
    } else {
      UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
    }
  }

  private void executeChangePwdTask() {
    // Because of the short-circuit, the confirmation check and its error run only after the
    // password passes the length check.
    if (!isInvalidPassword(vNewPwdEt.getText().toString())
        && !isDifferPasswrod(vNewPwdEt.getText().toString(), 
                        vNewPwdConfirmEt.getText().toString())) {
      if (NetworkManager.instance().isDataUp()) {
        dialog = HrvvProgressDialog.create(this, R.string.app_loading_change, false);
        dialog.show();
        LocalSearchEngine.instance().performSearch(
          new DoResetPwdBySQSearchPerformer(JsonUtils.toJson(setupChangePwdParams())));
      } else {
        UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
      }
    }
  }

  /**
   * No activity is started here; on correct answers this screen hides the question container and
   * shows the new-password container.
   */
  private void jumpToChangePwdActivity() {
    if (checkedQAValid()) {
      vNextSuccessContainer.setVisibility(View.GONE);
      vNextChangePwdContainer.setVisibility(View.VISIBLE);
    }
  }

  private void setupGetQATaskListener() {
    LocalSearchEngine.instance().registerListener(listener = new SearchManagerListener() {

      @Override
      public void onResults(SearchPerformer performer, final Object obj) {
        // Views and the dialog are changed only on the UI thread, so the reply is posted there
        // first.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dismissDialog();
            // A QA object is the reply to the question lookup, and a Result object is the reply to
            // the password reset.
            if (obj instanceof QA) {
              QA result = (QA) obj;
              if (result.code == 0) { // 成功获取QA
                updateView(result);
                mQA = result;
                // The reply must hold at least two questions; entries 0 and 1 map to the q1 and q2
                // fields.
                mQ1Id = mQA.datas.questions.get(0).id;
                mQ2Id = mQA.datas.questions.get(1).id;
              } else {
                showShortToast(result.info);
              }
            } else if (obj instanceof Result) {
              Result result = (Result) obj;
              if (result.code == 0) { // 成功修改密码
                showShortToast(R.string.forgetPwd_pwd_change_success);
                setResult(1111);
                finish();
              } else {
                showShortToast(result.info);
              }
            }
          }
        });
      }

      @Override
      public void onFinished(long msSpent) {}

      @Override
      public void onErrored() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // On error the dialog closes and the current step stays visible, so the user can press
            // the same button again.
            dismissDialog();
            UIUtils.showShortMessage(getApplicationContext(), R.string.toast_error_net);
          }
        });
      }
    });
  }

  /**
   * Depends on mQA having been set by a successful lookup. Comparison is exact and case-sensitive,
   * and the first answer is checked first, so at most one field shows an error at a time.
   */
  private boolean checkedQAValid() {
    String answer1 = vA1Et.getText().toString();
    String answer2 = vA2Et.getText().toString();
    String origA1 = mQA.datas.questions.get(0).answer;
    String origA2 = mQA.datas.questions.get(1).answer;

    if (!origA1.equals(answer1)) {
      vA1Et.setError(StringUtils.stringToSpannable(getString(R.string.forgetPwd_answer_error)));
      return false;
    }

    if (!origA2.equals(answer2)) {
      vA2Et.setError(StringUtils.stringToSpannable(getString(R.string.forgetPwd_answer_error)));
      return false;
    }

    return true;
  }

  private void updateView(QA result) {
    vNextContainer.setVisibility(View.GONE);
    vNextSuccessContainer.setVisibility(View.VISIBLE);
    vQ1Tv.setText(result.datas.questions.get(0).question);
    vQ2Tv.setText(result.datas.questions.get(1).question);
  }

  private Map<String, String> setupQSParams() {
    Map<String, String> maps = new HashMap<String, String>();
    maps.put("loginName", vUserNameEt.getText().toString());
    return maps;
  }

  private Map<String, String> setupChangePwdParams() {
    Map<String, String> maps = new HashMap<String, String>();
    maps.put("loginName", vUserNameEt.getText().toString());
    // The new password goes through StringUtils.encodeKey, while the answers are sent exactly as
    // typed.
    maps.put("pwdNew", StringUtils.encodeKey(vNewPwdEt.getText().toString()));
    maps.put("questionId1", mQ1Id);
    maps.put("answer1", vA1Et.getText().toString());
    maps.put("questionId2", mQ2Id);
    maps.put("answer2", vA2Et.getText().toString());
    return maps;
  }

  /**
   * Returns true when the password is invalid. Lengths from 6 to 20 are accepted, so 5 or 21 fails
   * and 6 or 20 passes. An empty or null value fails with the same message.
   */
  private boolean isInvalidPassword(String password) {
    boolean IsError = false;
    if (StringUtils.isNullOrEmpty(password)) {
      IsError = true;
      vNewPwdEt.setError(getErrorString(R.string.register_error_tips_pwdLength));
    } else if (StringUtils.getStringLength(password) < 6 ||
               StringUtils.getStringLength(password) > 20) {
      IsError = true;
      vNewPwdEt.setError(getErrorString(R.string.register_error_tips_pwdLength));
    } else {
      IsError = false;
      // A valid password moves focus back to the new-password field.
      vNewPwdEt.requestFocus();
    }
    return IsError;
  }

  /**
   * Returns true when the two entries differ; "abc123" against "abc124" sets the error on the
   * confirmation field.
   */
  private boolean isDifferPasswrod(String password, String confirmPassword) {
    boolean IsError = false;
    if (!password.equals(confirmPassword)) {
      IsError = true;
      vNewPwdConfirmEt.setError(getErrorString(R.string.register_error_tips_differPsw));
    } else {
      IsError = false;
    }
    return IsError;
  }

  private SpannableStringBuilder getErrorString(int msgId) {
    return StringUtils.stringToSpannable(getString(msgId));
  }

}
