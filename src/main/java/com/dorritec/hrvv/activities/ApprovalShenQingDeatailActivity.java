/*
 * Shows one approval application as a web page and offers a revoke action for applications opened
 * from tab 0 of the list. onCreate reads the item, tab type and optional title from the intent. It
 * then loads a detail page whose query carries the item id plus the company and user ids from
 * preferences. Once the page reaches full progress the revoke button appears. The button opens a
 * confirmation dialog whose yes choice calls revokeApproval, which posts the id and closes the
 * screen on success.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.entries.ApprovalApplay;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ApprovalManager;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.param.AddApprovalRevokeParam;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.ShowMessageDialog;
import com.dorritec.hrvv.views.TitleView;

public class ApprovalShenQingDeatailActivity extends AbstractActivity {
	private String title;
	private View layoutSubmit;
	private Button buttonSubmit;
	private ApprovalApplay approvalApplay;
	private WebView webview;
	private ProgressBar progressBar;
	private TitleView titleView;
	/**
	 * Tab value from the list, default 0; only 0 lets the revoke layout appear.
	 */
	private int type;

	public ApprovalShenQingDeatailActivity() {
		super(R.layout.activity_approval_shenqing_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		approvalApplay = (ApprovalApplay) getIntent().getSerializableExtra(
				"hrvv.action.approval.shengqing.to.detail");
		type = getIntent().getIntExtra(
				"hrvv.action.approval.shengqing.to.detail.type", 0);
		title = getIntent().getStringExtra(
				"hrvv.action.approval.shengqing.to.title");
		// Without a title extra, the title view keeps its default text.
		if (!TextUtils.isEmpty(title)) {
			titleView.setTitleText(title);
		}
		dialog = HrvvProgressDialog.create(this);
		WebSettings settings = webview.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		// JavaScript is enabled so the detail page can run its scripts.
		settings.setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Progress 100 means the page finished loading. For any other type the bar stays
				// visible at 100 and the revoke layout stays hidden.
				if (newProgress == 100 && type == 0) {
					progressBar.setVisibility(View.GONE);
					layoutSubmit.setVisibility(View.VISIBLE);
				}
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loadUrl keeps every link navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		// Both ids are read from preferences as longs and turned into strings by concatenation, so
		// 42 becomes "42". They fill the page query together with the item id and the fixed type
		// "approval".
		String loginId = "" + ConfigurationManager.instance().getLong(
				"hrvv.prefs.userid");
		String companyId = "" + ConfigurationManager.instance().getLong(
				"hrvv.prefs.companyid");
		String url = String
				.format("http://hr-portal.example:7070/V0102/ViewDetail/viewDetail.html?type=%1$s&id=%2$s&companyId=%3$s&loginId=%4$s",
						"approval", approvalApplay.id, companyId, loginId);
		webview.loadUrl(url);
	}

	@Override
	protected void initComponents() {
		titleView = findView(R.id.activity_view_title);
		webview = findView(R.id.activity_approval_webview);
		progressBar = findView(R.id.activity_webview_progress);
		layoutSubmit = findView(R.id.activity_approval_qingjia_layout_submit);
		buttonSubmit = findView(R.id.activity_approval_qingjia_button_submit);
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showRevokeDialog();
			}
		});
	}

	private void showRevokeDialog() {
		// This local dialog shadows the progress dialog field; revokeApproval uses the field, not
		// this confirmation.
		final ShowMessageDialog dialog = new ShowMessageDialog();
		dialog.setTitle(getString(R.string.approval_revoke_dialog_title));
		dialog.setMessage(String
				.format(getString(R.string.approval_revoke_dialog_message)));
		dialog.setButtonString(
				getString(R.string.approval_revoke_dialog_cancel),
				getString(R.string.approval_revoke_dialog_ok));
		dialog.setListener(new ShowMessageDialog.OnYesNoListener() {
			@Override
			public void onYes(ShowMessageDialog dialog) {
				revokeApproval();
			}

			// Choosing no sends nothing.
			@Override
			public void onNo(ShowMessageDialog dialog) {
			}
		});
		dialog.show(getSupportFragmentManager());
	}

	private void revokeApproval() {
		AddApprovalRevokeParam param = new AddApprovalRevokeParam();
		param.id = approvalApplay.id;
		// Uses the progress dialog created in onCreate.
		dialog.show();
		ApprovalManager.addApprovalRevoke(param, new ContentListener<Result>() {
			@Override
			public void onSuccess(Result result) {
				dialog.dismiss();
				// Success closes the screen, and the list then reloads in its onResume. Other
				// codes show the server's info text.
				if (result.code == 0) {
					showShortToast(R.string.approval_revoke_success);
					ApprovalShenQingDeatailActivity.this.finish();
				} else {
					showShortToast(result.info);
				}
			}

			@Override
			public void onError(Throwable throwable, String errorMessage) {
				dialog.dismiss();
				showErrorNetWork();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView once the activity's own teardown has run.
		webview.destroy();
	}
}
