/*
 * Shows one item of the older company feed in a WebView. onCreate reads the item from the intent,
 * turns on JavaScript and loads the server's detail page for that item's category and id, along
 * with the stored company and user ids; onDestroy releases the WebView.
 */
package com.dorritec.hrvv.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.entries.NNPList;
import com.dorritec.hrvv.views.AbstractActivity;

/**
 * One item of the older company feed (Bundle "nnpObject", an NNPList.NNPListDetail), shown as its
 * detail page of the item's category, as TravorNewsDetailActivity shows a travor item.
 */
public class CompanyDetailActivity extends AbstractActivity {

	private WebView contentWebView;

	public CompanyDetailActivity() {
		super(R.layout.activity_travor_news_detail);
	}

	@Override
	protected void initComponents() {
		contentWebView = findView(R.id.activity_webview_content);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// contentWebView is assigned in initComponents, so it is only used after this call.
		super.onCreate(savedInstanceState);
		NNPList.NNPListDetail nnp = (NNPList.NNPListDetail) getIntent().getSerializableExtra("nnpObject");
		WebSettings settings = contentWebView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links opening inside this WebView instead of in another app.
		contentWebView.setWebViewClient(new WebViewClient());
		// The stored ids are longs; prefixing "" turns them into decimal text for the query.
		String userId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid");
		String companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");
		// Arguments go in by position: category, item id, company id, then login id.
		contentWebView.loadUrl(String.format("http://app-server.example:7070/V0102/ViewDetail/viewDetail.html?type=%1$s&id=%2$s&companyId=%3$s&loginId=%4$s",
				nnp.getCategory(), nnp.getId(), companyId, userId));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		contentWebView.destroy();
	}
}
