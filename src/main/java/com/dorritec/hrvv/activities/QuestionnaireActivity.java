/*
 * Loads one questionnaire for the logged-in user through the local search engine and shows its
 * title and HTML body. onCreate registers a SearchManagerListener before starting the search, so
 * the listener is in place when the engine reports. The request carries only the stored login
 * name, serialized to JSON. The listener switches to the UI thread, closes the progress dialog,
 * and then either renders an InfoDetail or shows a network error toast.
 */
package com.dorritec.hrvv.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.QuestionnaireSearchPerformer;
import com.dorritec.hrvv.entries.InfoDetail;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class QuestionnaireActivity extends BaseListActivity {
    private WebView contentWebView ;
    private TextView titleTv;

    private final String mimeType = "text/html";
    private final String encoding = "GBK";

    public QuestionnaireActivity()
    {
        super(R.layout.activity_questionnaire);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupGetDetailTaskListener();
        executeGetDetailTask();
    }

    @Override
    protected void initComponents()
    {
        titleTv = (TextView) findViewById(R.id.textView_Questionnaire_Title);
        contentWebView = (WebView) findViewById(R.id.webView_Questionnaire_content);
        WebSettings settings = contentWebView.getSettings();
        // GBK is used both here and as the encoding passed to loadData in updateView, so the two
        // settings go together.
        settings.setDefaultTextEncodingName(encoding);
        settings.setUseWideViewPort(true);
        // 用户是否能通过双击和放大操作缩放
        settings.setSupportZoom(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

    }

    private void executeGetDetailTask(){
        // Without a data connection no dialog is created and no search runs; only a toast is
        // shown.
        if(NetworkManager.instance().isDataUp()){
            dialog = HrvvProgressDialog.create(this);
            dialog.show();
            String params = JsonUtils.toJson(setupNoticeDetailParams());
            QuestionnaireSearchPerformer performer = new QuestionnaireSearchPerformer(params);
            LocalSearchEngine.instance().performSearch(performer);
        }else{
            UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
        }
    }

    private void setupGetDetailTaskListener(){
        LocalSearchEngine.instance().registerListener(new SearchManagerListener(){

            @Override
            public void onFinished(long token) {
            }

            @Override
            public void onResults(SearchPerformer performer, final Object results) {
               // View and dialog work is posted with runOnUiThread rather than done on whatever
               // thread delivers the callback.
               runOnUiThread(new Runnable() {
                public void run() {
                    dismissDialog();
                    // A result of any other type still closes the dialog but leaves the views
                    // untouched.
                    if (results instanceof InfoDetail) {
                        updateView((InfoDetail) results);
                    }
                }
            });

            }

            @Override
            public void onErrored() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissDialog();
                        UIUtils.showShortMessage(getApplicationContext(), R.string.toast_error_net);
                    }
                });
            }

        });
    }

    private void updateView(InfoDetail result){
        // A null result, or one without datas, returns early and keeps whatever title and page
        // were shown before.
        if(result==null||result.getDatas()==null)
            return;
        titleTv.setText(result.getDatas().getTitle());
        // The page is built from the createHeader prefix, then the server content, then a closing
        // html tag, and is decoded as GBK.
        contentWebView.loadData(createHeader() + result.getDatas().getContent() + "</html>", mimeType, encoding);
    }
    private String createHeader()
    {
        String html = "<html  xml:lang=\"zh\" lang=\"zh\"> <head>"
                + "  <meta name=\"viewport\" content=\"width=device-width,user-scalable=no\"/>";
        return html;
    }

    private Map<String, String> setupNoticeDetailParams(){
        // The search parameters hold a single loginName entry, read from the "hrvv.prefs.username"
        // preference.
        Map<String, String> map = new HashMap<String, String>();
        map.put("loginName", ConfigurationManager.instance().getString("hrvv.prefs.username"));
        return map;
    }
}
