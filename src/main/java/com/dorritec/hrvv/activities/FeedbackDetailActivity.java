/*
 * Fetches and shows a single feedback entry. onCreate registers a LocalSearchEngine listener, then
 * sends a GetFeedbackDetailSearchPerformer request built from the stored login and company IDs and
 * the feedbackId intent extra. On code 0 the listener fills the title, renders the content both in
 * a WebView and as HTML text, and shows the reply block when a reply exists. The keyword comes
 * only from the intent extra, not from the response.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.GetFeedbackDetailSearchPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.FeedbackItem;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈详情
 * 
 */
public class FeedbackDetailActivity extends AbstractActivity {

	/**
	 * Taken from the intent and sent as the feedbackId request parameter.
	 */
	private String feedbackId;
	private String mKeyWord;
	private TextView titleTv;
	private TextView vKeywordTv;
	private TextView vContentTv;
	private ImageView vImg;
	private TextView vNoImgTipsTv;
	private View vImgContainer;
	private View vContentContainer;
	private View viewReplayLine;
	
	private View layoutReplay;
	private TextView textReplay;

	/** WebView 控件 ，显示反馈内容 */
	private WebView contentWebView;
	/** WebView 中显示的内容的 MimeType */
	private final String mimeType = "text/html; charset=UTF-8";
	/** WebView 显示文档的字符编码 */
	private final String encoding = "UTF-8";

	public FeedbackDetailActivity() {
		super(R.layout.activity_feedback_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener is registered before the request goes out, so the result has a receiver
		// when it arrives.
		setupGetDetailTaskListener();
		executeGetDetailTask();
	}

	@Override
	protected void initComponents() {
		// feedbackId must be read here, because setupfeedbackDetailParams puts it into the
		// request.
		feedbackId = getIntent().getStringExtra("feedbackId");
		mKeyWord = getIntent().getStringExtra("feedbackKeyword");
		viewReplayLine = findView(R.id.textView_feedbackDetail_replay_line1);
		layoutReplay = findView(R.id.activity_feedback_detail_layout_replay);
		textReplay = findView(R.id.textView_feedbackDetail_replay);
		
		titleTv = (TextView) findViewById(R.id.textView_feedbackDetail_Title);
		vKeywordTv = (TextView) findViewById(R.id.textView_feedbackDetail_keyword);
		vContentTv = (TextView) findViewById(R.id.textView_feedbackDetail_content);
		vNoImgTipsTv = (TextView) findViewById(R.id.textView_feedbackDetail_noImgTips);
		vImg = (ImageView) findViewById(R.id.imageView_feedbackDetail_img);
		vImgContainer = findView(R.id.layout_feedbackDetail_imgContainer);
		vContentContainer = findView(R.id.layout_feedbackDetail_contentContainer);
		
		vKeywordTv.setText(mKeyWord);
		contentWebView = (WebView) this.findViewById(R.id.webView_feedbackDetail_content);

		WebSettings settings = contentWebView.getSettings();

		settings.setDefaultTextEncodingName("UTF-8");// 设置默认字符编码

		// A wide viewport, together with the width=device-width meta tag from createHeader, makes
		// the page lay out to the screen width.
		settings.setUseWideViewPort(true);// 使用宽视口
		settings.setSupportZoom(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		settings.setJavaScriptEnabled(false);// 是否支持javascript

	}

	/**
	 * 发送获取详情 task
	 */
	private void executeGetDetailTask() {
		// When offline, no request is made and the fields stay as initComponents left them.
		if (NetworkManager.instance().isDataUp()) {
			dialog = HrvvProgressDialog.create(this);
			dialog.show();

			LocalSearchEngine.instance().performSearch(
					new GetFeedbackDetailSearchPerformer(JsonUtils.toJson(setupfeedbackDetailParams())));
		} else {
			UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
		}

	}

	/**
	 * 获取详情 task 结果处理
	 */
	private void setupGetDetailTaskListener() {
		/* 注册监听 */
		LocalSearchEngine.instance().registerListener(new SearchManagerListener() {

			@Override
			public void onResults(SearchPerformer performer, final Object object) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The progress dialog is dismissed on any result before the type is
						// checked.
						dismissDialog();

						if (object instanceof FeedbackItem) {
							FeedbackItem result = (FeedbackItem) object;
							// Only code 0 fills the views; otherwise the server's info text is
							// shown as a toast.
							if (result.code == 0) {
								updateView(result);
							} else {
								UIUtils.showShortMessage(getApplicationContext(), result.info);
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

	private void updateView(FeedbackItem detail) {
		// A missing detail or data object returns without touching the views.
		if (null == detail || null == detail.getDatas()) {
			return;
		}

		titleTv.setText(detail.getDatas().getTitle());
		// The header opens html and head but does not close head; the WebView is left to repair
		// this. Loaded with a base URL, the content is taken as it is, not URL-decoded.
		contentWebView.loadDataWithBaseURL(null, createHeader() + detail.getDatas().getContent() + "</html>", mimeType, encoding, null);
		// The same content is also converted from HTML into styled text for vContentTv.
		vContentTv.setText(Html.fromHtml(detail.getDatas().getContent()));
		// The image view is hidden on every update.
		vImg.setVisibility(View.GONE);
		// The reply block is shown only when a non-empty reply exists.
		if(!StringUtils.isNullOrEmpty(detail.getDatas().getReply())){
			layoutReplay.setVisibility(View.VISIBLE);
			textReplay.setText(detail.getDatas().getReply());
		}else {
			layoutReplay.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Builds the page prefix that opens html and head and adds a viewport meta tag that disables
	 * user scaling.
	 */
	private String createHeader() {
		// 禁止用户缩放 html
		String header = "<html  xml:lang=\"zh\" lang=\"zh\"> <head>" + "  <meta name=\"viewport\" "
				+ "content=\"width=device-width,user-scalable=no\"/>";

		return header;
	}

	/**
	 * All values are strings. The IDs are stored longs converted with String.valueOf, and
	 * feedbackId is passed exactly as received.
	 */
	private Map<String, String> setupfeedbackDetailParams() {
		Map<String, String> params = new HashMap<String, String>();

		params.put("loginId",
				String.valueOf(ConfigurationManager.instance().getLong("hrvv.prefs.userid")));
		params.put("companyId",
				String.valueOf(ConfigurationManager.instance().getLong("hrvv.prefs.companyid")));
		params.put("feedbackId", feedbackId);

		return params;
	}
}
