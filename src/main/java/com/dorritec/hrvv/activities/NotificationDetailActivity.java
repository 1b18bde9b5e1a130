/*
 * Shows one notification in full. The JSON passed in the launching intent is parsed into a
 * MessageDetail, and its id drives a MessageDetailSearchPerformer request on LocalSearchEngine;
 * the reply fills the title view and a WebView. While the request runs, switchView shows the
 * progress view and hides the scroll view, then swaps them back when a detail arrives. The result
 * listener is registered in onResume and removed in onPause through the detailListener field, and
 * every callback hops to the UI thread before touching views.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.MessageDetailSearchPerformer;
import com.dorritec.hrvv.entries.MessageDetail;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.DetailTitleView;
import com.dorritec.hrvv.views.MessageType;
import com.dorritec.hrvv.views.SearchProgressView;

public class NotificationDetailActivity extends AbstractActivity {

    private static final String TAG = "NotificationDetailActivity";

    /**
     * Raw JSON string taken from the intent extra; here it is only logged and parsed.
     */
    private String detailJson;

    private DetailTitleView detailTitleView;

    /**
     * Parsed from detailJson; only its id is read, to request the full detail from the engine.
     */
    private MessageDetail detail;

    private ScrollView scrollView;

    private WebView webView;

    private SearchProgressView searchProgress;

    /**
     * Holds the listener created in onResume so onPause can unregister that same instance.
     */
    private SearchManagerListener detailListener;

    public NotificationDetailActivity() {
        super(R.layout.activity_notification_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is named NOTIFICATION_URI but its value is parsed as JSON into MessageDetail
        // below.
        detailJson = getIntent().getStringExtra("NOTIFICATION_URI");
        Logger.i(TAG, "url:" + detailJson);
        detail = JsonUtils.toObject(detailJson, MessageDetail.class);
        // setupData dereferences searchProgress and scrollView, so initComponents must already
        // have assigned those views when this runs.
        setupData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Assigning inside the call stores the listener in detailListener for onPause.
        LocalSearchEngine.instance().registerListener(detailListener = new SearchManagerListener() {

            @Override
            public void onResults(SearchPerformer task, final Object result) {

                // Engine callbacks are posted to the UI thread because the views are only touched
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any other result type only stops the spinner; the progress view stays
                        // shown in place of the scroll view.
                        if (result instanceof MessageDetail) {
                            MessageDetail messageDetail = (MessageDetail) result;
                            setMessageDetail(messageDetail);
                            switchView(R.id.view_message_detail_item_scroll);
                        } else {
                            searchProgress.setProgressEnabled(false);
                        }

                    }
                });
            }

            @Override
            public void onFinished(long token) {

            }

            @Override
            public void onErrored() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchProgress.setProgressEnabled(false);
                    }
                });
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalSearchEngine.instance().unregisterListener(detailListener);
    }

    private void setMessageDetail(MessageDetail messageDetail) {
        this.detailTitleView.setName(messageDetail.tag);
        this.detailTitleView.setTitle(messageDetail.title);
        this.detailTitleView.setTime(messageDetail.time);
        // A null base URL and null history URL render the HTML string as standalone UTF-8
        // text/html content.
        this.webView.loadDataWithBaseURL(null, messageDetail.content, "text/html", "UTF-8", null);
    }

    @Override
    protected void initComponents() {
        detailTitleView = findView(R.id.activity_message_detail_title);
        searchProgress = findView(R.id.view_message_detail_item_progress);
        // If initComponents runs again, the previous WebView is destroyed before the field is
        // replaced.
        if (webView != null) {
            webView.destroy();
        }
        scrollView = findView(R.id.view_message_detail_item_scroll);
        webView = findView(R.id.activity_message_detail_text_content);
        // Passing true also deletes the WebView's disk cache files, not just the memory cache.
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // SINGLE_COLUMN reflows content to the view width; built-in zoom controls are enabled
        // alongside it.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a WebView that was never assigned; nulling afterwards prevents a
        // second destroy.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    private void setupData() {
        // Get data based on network status
        boolean isNetworkInvalid = !NetworkManager.instance().isDataUp();
        // Without a data connection only a toast is shown and no request is sent, so the progress
        // view is never switched in.
        if (isNetworkInvalid) {
            UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
        } else {
            switchView(R.id.view_message_detail_item_progress);
            searchProgress.setProgressEnabled(true);
            // detail.id + "" turns the id into text; for id 17 the performer receives "17".
            LocalSearchEngine.instance().performSearch(new MessageDetailSearchPerformer(detail.id + "", MessageType.NOTIFICATION));
        }
    }

    private void switchView(int id) {
        // An id matching neither view leaves both unchanged;
        // switchView(R.id.view_message_detail_item_progress) hides the scroll view and shows the
        // spinner.
        if (scrollView.getId() == id) {
            scrollView.setVisibility(View.VISIBLE);
            searchProgress.setVisibility(View.GONE);
        } else if (searchProgress.getId() == id) {
            scrollView.setVisibility(View.GONE);
            searchProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity and finishes this activity instead of returning to whatever
        // launched it.
        Intent intent = new Intent(NotificationDetailActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

}
