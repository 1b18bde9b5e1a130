/*
 * Shows one info item's title and HTML body in a WebView; a subclass starts the fetch in
 * executeGetDetailTask. The result listener is registered before that call, so an answer from
 * LocalSearchEngine always finds it, and it moves to the UI thread before touching views. A tap on
 * an image in the page calls the Java bridge registered as "imagelistner", which opens
 * ShowWebImageActivity with the image URL.
 */
package com.dorritec.hrvv.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.InfoDetail;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;

public class BaseInfoDetailActivity extends AbstractActivity {
	/**
	 * Passed to loadDataWithBaseURL together with the "UTF-8" encoding argument.
	 */
	public final String mimeType = "text/html; charset=UTF-8";
	public final String encoding = "GBK";
	public TextView titleTv;
	public WebView contentWebView;

    public BaseInfoDetailActivity() {
        super(R.layout.activity_base_info_detail);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupGetDetailTaskListener();
		executeGetDetailTask();
	}

	@Override
	protected void initComponents() {
		titleTv = (TextView) findViewById(R.id.textView_TravorNewsDetail_title);
		contentWebView = (WebView) findViewById(R.id.webView_TravorNewsDetail_content);

		WebSettings webSettings = contentWebView.getSettings();
		webSettings.setDefaultTextEncodingName("GBK");
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);

		// The name "imagelistner" must match the object the script in createHeader calls,
		// window.imagelistner.
		contentWebView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
	}

	public void executeGetDetailTask() {
	}

	private void setupGetDetailTaskListener() {
		LocalSearchEngine.instance().registerListener(new SearchManagerListener() {
			@Override
			public void onResults(final SearchPerformer searchPerformer, final Object obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						if (obj instanceof InfoDetail) {
							InfoDetail detail = (InfoDetail) obj;
							// A code of 0 shows the item; any other code shows the server's info
							// text as a toast.
							if (detail.getCode() == 0)
								updateView(detail);
							else
								UIUtils.showShortMessage(getApplicationContext(), detail.getInfo());
						}
					}
				});
			}

			@Override
			public void onFinished(long l) {

			}

			@Override
			public void onErrored() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The progress dialog is closed before the network error message.
						dismissDialog();
						UIUtils.showShortMessage(getApplicationContext(), R.string.toast_error_net);
					}
				});

			}
		});
	}

	private void updateView(InfoDetail detail) {
		titleTv.setText(detail.getDatas().getTitle());
		// Make every image open in the full-screen viewer when tapped
		String tempContent = detail.getDatas().getContent().replace("<img", "<img onclick=\"clickImg(this)\"");
		// The page is built from the header, which opens html and head, then the item's HTML, then
		// a closing html tag; a null base URL means relative links have no base to resolve
		// against.
		contentWebView.loadDataWithBaseURL(null, createHeader() + tempContent + "</html>", mimeType, "UTF-8", null);
	}


	private String createHeader() {
		StringBuilder sb = new StringBuilder();
		sb.append("<html  xml:lang=\"zh\" lang=\"zh\">");
		// The viewport is fixed to the device width with zoom off, matching setSupportZoom(false).
		sb.append(" <head>  <meta name=\"viewport\" content=\"width=device-width,user-scalable=no\"/>");
		sb.append("<script type=\"text/javascript\">" + "function clickImg(obj){  window.imagelistner.openImage(obj.src)}" + "</script>");
		sb.append("</head>");
		return sb.toString();
	}


	/**
	 * Bridge object exposed to the page; only methods marked with the WebView JavascriptInterface
	 * annotation can be called from script on newer Android versions.
	 */
	public class JavascriptInterface {
		private Context context;
		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@SuppressWarnings("unused")
		@android.webkit.JavascriptInterface
		public void openImage(String img) {
			System.out.println("img" + img);
			Intent intent = new Intent();
			intent.putExtra("webImageUrl", img);
			// The viewer gets the tapped image's src under the extra "webImageUrl".
			intent.setClass(context, com.dorritec.hrvv.activities.ShowWebImageActivity.class);
			context .startActivity(intent);
			System.out.println(img);
		}
	}
}
