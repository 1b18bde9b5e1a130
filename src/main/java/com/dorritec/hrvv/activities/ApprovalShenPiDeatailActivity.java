/*
 * Shows one approval item in a WebView and offers a submit button that opens
 * ApprovalShenPiSubmitActivity. The item and the tab type arrive as intent extras from the list
 * screen. The page loads in onResume from a URL built from the item id and the stored company and
 * user ids. The submit area appears only when type is 0, the page has reached 100 percent, and the
 * stored hidden flag is false. A RESULT_OK from the submit screen hides it.
 */
package com.dorritec.hrvv.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.TitleView;

public class ApprovalShenPiDeatailActivity extends AbstractActivity {

	private TitleView titleView;
	private WebView webview;
	private ProgressBar progressBar;
	private View layoutSubmit;
	private Button buttonSubmit;
	
	private int type;

	private ApprovalApplay approvalApplay;

	public ApprovalShenPiDeatailActivity() {
		super(R.layout.activity_approval_shenpi_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each new detail screen resets the hidden flag to false, so the submit area is hidden on
		// resume only if the flag turns true after this point.
		ConfigurationManager.instance().setBoolean("hrvv.prefs.approval.shenpi.hidden", false);
		
		type = getIntent().getIntExtra("hrvv.action.approval.shenpi.to.detail.type", 0);
		// The item must be present, because its formName here and its id in onResume are used
		// without a null check.
		approvalApplay = (ApprovalApplay) getIntent().getSerializableExtra("hrvv.action.approval.shenpi.to.detail");
		
		titleView.setTitleText(approvalApplay.formName + getString(R.string.approval_approval_detail));
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onResume() {
		super.onResume();
		
		// This only ever hides the area; showing it waits until onProgressChanged reports 100.
		boolean hidden = ConfigurationManager.instance().getBoolean("hrvv.prefs.approval.shenpi.hidden");
		
		if(hidden)
		{
			layoutSubmit.setVisibility(View.GONE);
		}
		
		WebSettings settings = webview.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");// 设置默认的字符编码
		settings.setJavaScriptEnabled(true);// 设置支持JavaScript脚本
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				if (progress == 100) {
					// The flag is read again at load completion rather than reused from above, so
					// a change made in the meantime takes effect.
					boolean isHidden = ConfigurationManager.instance().getBoolean("hrvv.prefs.approval.shenpi.hidden");
					if(type == 0 && !isHidden)
					{
						layoutSubmit.setVisibility(View.VISIBLE);
					}
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Followed links load in this same WebView instead of being handed to another app.
				view.loadUrl(url);
				// 记得返回true，表明由Webview处理URL加载，而不是由系统来处理
				return true;
			}
		});
		
		// Prefixing an empty string turns the stored long ids into text for the query.
		String loginId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid");
		String companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");
		
		// The query carries type approval, the item id, the company id and the user id. Because
		// this runs in onResume, the page reloads every time the screen resumes.
		String url = String.format("http://hrvv-server.example:7070/V0102/ViewDetail/viewDetail.html?type=%1$s&id=%2$s&companyId=%3$s&loginId=%4$s",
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
			public void onClick(View v) {
				loadApprovalShenPiActivity();
			}
		});
	}
	
	private void loadApprovalShenPiActivity()
	{		
		Intent intent = new Intent(this, ApprovalShenPiSubmitActivity.class);
		intent.putExtra("hrvv.action.approval.shenpi.to.detail.submit", approvalApplay);
		
		// Request code 100 is what onActivityResult checks to recognise this result.
		startActivityForResult(intent, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only an OK result for this request hides the area; a cancel leaves it as it was.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK)
		{
			layoutSubmit.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Destroys the WebView after the base teardown to release its resources.
		webview.destroy();
	}
}
