/*
 * Opens a questionnaire as a web page from the server and reports completion to the caller. The
 * questionnaire id arrives as the "infoID" extra and is combined with the stored company user id
 * to form the page URL. A WebChromeClient drives the progress bar, and a MessageClient subclass
 * keeps link navigation inside the WebView. When a page whose URL contains "success.html" starts
 * loading, the activity sets RESULT_OK and finishes. QuestionnaireListActivity uses that result to
 * mark the item read.
 */
package com.dorritec.hrvv.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.views.AbstractActivity;

public class QuestionnaireDetailActivity extends AbstractActivity{

    private static final String TAG = "QuestionnaireDetailActivity";
    
    private WebView contentWebView ;
    private final String mimeType = "text/html; charset=UTF-8";
    private final String encoding = "GBK";
    private ProgressBar progressBar;
    
    private String mId;

    public QuestionnaireDetailActivity()
    {
        super(R.layout.activity_questionnair_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void initComponents() {
        mId = getIntent().getStringExtra("infoID");

        progressBar = findView(R.id.activity_webview_progress);
        
        contentWebView = (WebView) findViewById(R.id.questionDetail_webView_content);
        // Both clients are replaced by the ones set below before any URL loads, because a WebView
        // keeps only the last client of each kind.
        contentWebView.setWebViewClient(new MessageClient());
        contentWebView.setWebChromeClient(new WebChromeClient());
        
        WebSettings settings = contentWebView.getSettings();
        settings.setDefaultTextEncodingName(encoding);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        
        String url = "http://api.example:7070/V0102/GetQuestionnaireDetail/" + "view.html?id="
                + mId + "&userId=" + ConfigurationManager.instance().getString("hrvv.prefs.companyuserid");
        
        contentWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.i(TAG, "progress: " + newProgress);
                progressBar.setProgress(newProgress);
                // At 100 the bar is hidden, and nothing here shows it again.
                if(newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                }
            }
            
        });
        
        contentWebView.setWebViewClient(new MessageClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this same view and returning true keeps navigation inside the
                // activity. Because this client extends MessageClient, its onPageStarted check
                // still sees every new page.
                view.loadUrl(url);
                return true;
            }
            
        });
        contentWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressBar.setProgress(0);
        // destroy releases the WebView as the activity goes away.
        contentWebView.destroy();
    }
    
    
    public class MessageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.i(TAG, "shouldOverrideUrlLoading: " + url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.i(TAG, "onPageStarted: " + url);
            // This is a substring test, so "success.html" anywhere in the URL, including the query
            // part, ends the screen with RESULT_OK.
            if (url.contains("success.html")) {
                QuestionnaireDetailActivity.this.setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            Logger.i(TAG, "onReceivedError: " + failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.i(TAG, "onPageFinished: " + url);
        }
        
    }

}
