/*
 * Shows one help feedback entry in full. The entry passed by HelpActivity supplies the feedback
 * id, a detail request goes through LocalSearchEngine, and the reply's title and HTML content fill
 * a TextView and a WebView. The listener is registered before the request is sent and kept in a
 * field so onDestroy can unregister it. Each image in the content gets a click handler that passes
 * its source to a script object named imagelistner.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.GetTravorDetailPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.ContentInfo;
import com.dorritec.hrvv.entries.Info;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.TitleView;

import java.util.HashMap;
import java.util.Map;

public class HelpDetailActivity extends AbstractActivity {

	private WebView webView;
	private TitleView titleView;
	private TextView textTitle;
	private Info.InfoDataDetail infoDetail;
	private SearchManagerListener detailListener;

	public HelpDetailActivity() {
		super(R.layout.activity_help_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra key matches the one HelpActivity writes. infoDetail supplies the feedbackId,
		// so the request below needs it set.
		infoDetail = (Info.InfoDataDetail) getIntent().getSerializableExtra(
				"hrvv.action.help.list.to.detail");
		// webView is assigned in initComponents, which must already have run at this point or this
		// call would throw.
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// JavaScript is needed for the clickImg function that createHeader defines and that each
		// image's onclick calls.
		settings.setJavaScriptEnabled(true);
		// Registering before the request is sent means the reply always finds a listener attached.
		setupGetDetailTaskListener();
		executeGetDetailTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener kept in detailListener so the engine stops calling back into a
		// destroyed activity.
		LocalSearchEngine.instance().unregisterListener(detailListener);
	}

	@Override
	protected void initComponents() {
		titleView = findView(R.id.activity_help_detail_title);
		textTitle = findView(R.id.activity_help_detail_text_title);
		webView = findView(R.id.activity_help_detail_webview);
	}

	private void executeGetDetailTask() {
		// Without a data connection, no dialog is shown and no request is made; only a toast
		// appears.
		if (NetworkManager.instance().isDataUp()) {
			dialog = HrvvProgressDialog.create(this);
			dialog.show();
			LocalSearchEngine
					.instance()
					.performSearch(
							new GetTravorDetailPerformer(JsonUtils
									.toJson(setupDetailParams())));
		} else {
			UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
		}
	}

	private Map<String, String> setupDetailParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginId", ConfigurationManager.instance()
				.getLong("hrvv.prefs.userid") + "");
		map.put("feedbackId", infoDetail.id);
		return map;
	}

	private void updateView(ContentInfo contentInfo) {
		if (contentInfo != null) {
			textTitle.setText(contentInfo.title);
			// This is a plain text replacement: for example, <img src=a.png> becomes <img
			// onclick="clickImg(this)" src=a.png>, for every occurrence.
			String data = contentInfo.content.replace("<img",
					"<img onclick=\"clickImg(this)\"");
			// The body is wrapped between the generated head and a closing html tag, and loaded as
			// UTF-8 text, so a '#' or '%' in it is not read as part of a data URL.
			webView.loadDataWithBaseURL(null, createHeader() + data + "</html>", "text/html", "UTF-8", null);
		}
	}

	private String createHeader() {
		// Opens only the html and head elements; updateView closes the document by appending
		// "</html>" after the body. The viewport is fixed to device width, with user scaling off.
		String header = "<html  xml:lang=\"zh\" lang=\"zh\"> <head>"
				+ "  <meta name=\"viewport\" content=\"width=device-width,user-scalable=no\"/>"
				+ "<script type=\"text/javascript\">"
				+ "function clickImg(obj){"
				+ "  window.imagelistner.openImage(obj.src)"
				+ "}</script></head>";
		return header;
	}

	private void setupGetDetailTaskListener() {
		LocalSearchEngine.instance().registerListener(
				detailListener = new SearchManagerListener() {

					@Override
					public void onResults(SearchPerformer perform, final Object obj) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The dialog is dismissed for any result, but only a detail result
								// with code 0 fills the views; any other code shows the reply's
								// info text.
								dismissDialog();
								if (obj instanceof GetTravorDetailPerformer.DetailInfoResult) {
									GetTravorDetailPerformer.DetailInfoResult result = (GetTravorDetailPerformer.DetailInfoResult) obj;
									if (result.code == 0) {
										updateView(result.datas);
									} else {
										UIUtils.showShortMessage(
												getApplicationContext(),
												result.info);
									}
								}
							}
						});
					}

					@Override
					public void onFinished(long token) {

					}

					@Override
					public void onErrored() {
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								showErrorNetWork();
							}
						});
					}
				});
	}
}
