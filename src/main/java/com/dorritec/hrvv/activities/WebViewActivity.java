/*
 * Shows one web page with a title bar and a progress bar. The title and URL come from two intent
 * extras. WebView settings are applied, a chrome client drives the progress bar and a view client
 * keeps link clicks inside the view, and only then is the URL loaded. The WebView is destroyed
 * together with the activity.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.TitleView;

public class WebViewActivity extends AbstractActivity {

    private static final String TAG = "WebViewActivity";

    private TitleView webViewTitle;
    private WebView contentWebView;
    private ProgressBar progressBar;
    private String title;
    private String url;

    public WebViewActivity() {
        super(R.layout.activity_webview);
    }

    @Override
    protected void initComponents() {
        webViewTitle = findView(R.id.activity_webview_title);
        contentWebView = findView(R.id.activity_webview_content);
        progressBar = findView(R.id.activity_webview_progress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If an extra is missing, the value is null and is passed on unchanged.
        title = getIntent().getStringExtra("com.dorritec.hrvv.extra.webview.info.title");
        url = getIntent().getStringExtra("com.dorritec.hrvv.extra.webview.info.url");

        webViewTitle.setTitleText(title);

        // Later calls on these settings override earlier ones, so the last value set for each
        // option is the one in effect.
        WebSettings webSettings = contentWebView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);
        // 不支持缩放
        webSettings.setSupportZoom(false);
        // 支持Js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        /**
         * 关闭缓存
         */
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        // This overrides the earlier setSupportZoom(false), so zoom support ends up on.
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        contentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.i(TAG, "progress: " + newProgress);
                progressBar.setProgress(newProgress);
                // The bar is hidden at 100 and never shown again in this activity, even for pages
                // loaded later.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same view, and returning true stops the WebView's
                // default handling of the navigation.
                view.loadUrl(url);
                return true;
            }
        });

        // The page is loaded last, after both clients are attached, so the first page's progress
        // and links go through them.
        contentWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the activity is torn down.
        contentWebView.destroy();
    }
}
