/*
 * Shows one news item in a WebView. onCreate reads the news id from the intent extra "newId" and
 * configures the WebView. It ties the progress bar to page-load progress, then loads a detail page
 * whose query carries type "travor", the news id, and the stored company and user ids. Links
 * tapped inside the page load in the same WebView, which is destroyed in onDestroy.
 */
package com.dorritec.hrvv.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.views.AbstractActivity;

public class TravorNewsDetailActivity extends AbstractActivity {

	private WebView contentWebView;
	private ProgressBar progressBar;
	private String newsId;
	
	public TravorNewsDetailActivity() {
		super(R.layout.activity_travor_news_detail);
	}

	
	@Override
	protected void initComponents() {
		// These two fields must be set before onCreate uses contentWebView right after
		// super.onCreate, or that first use throws a NullPointerException.
		contentWebView=findView(R.id.activity_webview_content);
		progressBar=findView(R.id.activity_webview_progress);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newsId=getIntent().getStringExtra("newId");
		WebSettings settings = contentWebView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setLoadWithOverviewMode(true);
		// This later call overrides the false set a few lines above, so zoom support ends up
		// enabled.
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		contentWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Once the bar is hidden at 100, nothing here makes it visible again, so later
				// in-page navigations show no progress.
				if(newProgress==100){
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		contentWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps tapped links inside this WebView
				// instead of passing them to another app.
				view.loadUrl(url);
				return true;
			}
		});
		String userId=""+ConfigurationManager.instance().getLong("hrvv.prefs.userid");
		String companyId=""+ConfigurationManager.instance().getLong("hrvv.prefs.companyid");
		// Positional specifiers map type, newsId, companyId and userId in that order; a null
		// newsId is formatted as the text "null".
		String url=String.format("http://app-server.example:7070/V0102/ViewDetail/viewDetail.html?type=%1$s&id=%2$s&companyId=%3$s&loginId=%4$s", "travor",newsId,companyId,userId);
		contentWebView.loadUrl(url);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		contentWebView.destroy();
	}
}
