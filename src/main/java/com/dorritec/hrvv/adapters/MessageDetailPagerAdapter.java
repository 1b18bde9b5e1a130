/*
 * Shows a swipeable set of article detail pages, one per id, with a blank view at each end, and
 * fetches each article only when its page first becomes the primary item. setArticleId builds the
 * page views and a loadStates array of the same length, so page i shows the id at index i - 1.
 * setPrimaryItem marks a page as loading and calls getData, which registers a result listener on
 * the shared LocalSearchEngine before asking the OnLoadDataListener to start the request. Results
 * come back through runOnUiThread and are written into the page that asked for them, and text size
 * changes are saved in ConfigurationManager.
 */
package com.dorritec.hrvv.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.activities.MessageDetailActivity;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.MessageDetail;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.views.ArticleContentToolbar;
import com.dorritec.hrvv.views.DetailTitleView;
import com.dorritec.hrvv.views.SearchProgressView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageDetailPagerAdapter extends PagerAdapter {
	private static final String TAG = "MessageDetailPagerAdapter";
	
	
	/**
	 * Page views in pager order: a plain placeholder View at index 0 and at the last index, with
	 * inflated article pages in between.
	 */
	private List<View> views;
	private int position;
	private LayoutInflater inflater;

	private Activity context;

	private WebView textContent;

	/**
	 * Current text size step, read from preferences in the constructor; the toolbar buttons keep
	 * it between 12 and 18.
	 */
	private int textSize;

	/**
	 * Settings of the WebView filled most recently by setArticleInfo; setTextSize changes only
	 * this one.
	 */
	private WebSettings settings;

	private static final int EMPTY_NUM = 2;

	private OnLoadDataListener listener;

	private SearchManagerListener engineListener;

	private List<String> articleIds;

	/**
	 * One entry per page in views, each STATE_NOT_LOAD, STATE_LOADING or STATE_LOADED; only
	 * STATE_NOT_LOAD pages trigger a fetch.
	 */
	private int[] loadStates;
	public static final int STATE_NOT_LOAD = 9;
	public static final int STATE_LOADED = 10;
	public static final int STATE_LOADING = 11;

	public MessageDetailPagerAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		textSize = ConfigurationManager.instance().getInt("hrvv.prefs.message.detail.size");
		views = new ArrayList<View>();
	}

	/**
	 * Rebuilds load states and page views from the new ids. The old views are cleared first, so
	 * the views match the load states.
	 */
	public void setArticleId(List<String> ids) {
		articleIds = ids;
		setupLoadStates();
		views.clear();
		setupViews();
		notifyDataSetChanged();
	}

	public static interface OnLoadDataListener {
		public void onLoadData(String id);
	}

	public void setOnLoadDataListener(OnLoadDataListener listener) {
		this.listener = listener;
	}

	/** Lets go of the engine listener of the last fetch; the screen calls it when it is destroyed. */
	public void release() {
		LocalSearchEngine.instance().unregisterListener(engineListener);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position,
			Object object) {
		setPosition(position);
		// Only a page that was never requested fetches, and it is marked loading first, so swiping
		// back to it while its request runs starts no second fetch. The end pages start as loaded,
		// so position - 1 is never -1 here.
		if (loadStates[position] == STATE_NOT_LOAD) {
			loadStates[position] = STATE_LOADING;
			Logger.i(TAG, "current id: "+articleIds.get(position - 1));
			getData(articleIds.get(position - 1));
		}
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view objects are added and removed each time, so a filled page keeps its
		// content when the pager drops it and adds it again.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so an identity check is enough.
		return view == object;
	}

	private void getData(final String articleId) {
		// Copied because position changes as the user swipes; the callbacks below fill this page.
		final int page = position;
		final SearchProgressView progressView = (SearchProgressView) views.get(position)
				.findViewById(R.id.view_policy_detail_item_progress);
		// Retrying calls getData again with the same id, which registers a fresh listener; the
		// load state stays STATE_LOADING.
		progressView.setRetryOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getData(articleId);
				}
		});
		progressView.setVisibility(View.VISIBLE);
		progressView.setProgressEnabled(true);
		// A new listener is registered on every fetch and retry, replacing the last; release() removes it.
		LocalSearchEngine.instance().registerListener(engineListener = new SearchManagerListener() {
			@Override
			public void onResults(SearchPerformer sender, final Object results) {
				// View changes are posted with runOnUiThread so they run on the UI thread whatever
				// thread the engine calls back on.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (results instanceof MessageDetail) {
							MessageDetail detail = (MessageDetail) results;
							setArticleInfo(detail, page);
							progressView.setVisibility(View.GONE);
						} else {
							// A result that is not a MessageDetail only turns off the progress
							// animation; the progress view stays visible.
							progressView.setProgressEnabled(false);
						}
					}
				});
			}

			@Override
			public void onFinished(long code) {
				
			}

			@Override
			public void onErrored() {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressView.setProgressEnabled(false);
					}
				});
			}
		});
		// The request is started only after the listener is in place, so a quick reply is not
		// missed; with no OnLoadDataListener set, nothing is requested here.
		if (listener != null) {
			listener.onLoadData(articleId);
		}
	}

	/**
	 * Fills the page the request came from, not the page at the current position, so a result
	 * that arrives after the user swiped to another page still lands on its own page.
	 */
	protected void setArticleInfo(MessageDetail detail, int page) {
		View view = views.get(page);

		// 设置标题内容
		DetailTitleView titleInfo = (DetailTitleView) view
				.findViewById(R.id.activity_policy_detail_title);
		titleInfo.setName(detail.tag);
		titleInfo.setTitle(detail.title);
		titleInfo.setTime( detail.time);
		// 设置文本内容
		if (detail.content != null ) {
			// The WebView and its settings are kept in fields, so later size changes go to this
			// page's WebView.
			textContent = (WebView) view.findViewById(R.id.activity_policy_detail_text_content);
			settings = textContent.getSettings();
			settings.setDefaultTextEncodingName("UTF-8");
			//设置支持javascript  
			settings.setJavaScriptEnabled( true );
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			textContent.clearCache(true);
			settings.setSupportZoom(true);
			settings.setTextSize(getLocalTextSize(textSize));
			// With a null base URL, the HTML string is rendered directly as UTF-8 text/html.
			textContent.loadDataWithBaseURL(null, detail.content, "text/html", "UTF-8", null);
		}
		List<Map<String,String>> images = detail.images;
		// images must be non-null here; it is only logged.
		Logger.i(TAG, "count: " + images.size()+",images:"+images);
	}

	private void setPosition(int position) {
		// Reports the page to the hosting MessageDetailActivity when there is one.
		if (context instanceof MessageDetailActivity) {
			((MessageDetailActivity) context).setItemPosition(position);
		}
		this.position = position;
	}

	private void setupViews() {
		// Example: 3 ids give 5 views, blank at 0 and 4, with article pages at 1 to 3.
		for (int i = 0; i < articleIds.size() + EMPTY_NUM; i++) {
			if (i == 0) {
				View view = new View(context);
				views.add(view);
			} else if (i == articleIds.size() + 1) {
				View view = new View(context);
				views.add(view);
			} else {
				views.add(createPageView());
			}
		}
	}

	private View createPageView() {
		View view = inflater.inflate(R.layout.view_policy_detail_item, null);
		// 设置滚动条滚动隐藏功能
		final ScrollView scrollLayout = (ScrollView) view
				.findViewById(R.id.view_policy_detail_item_scroll);
		// Keeps the layout's own bottom padding so it can be restored when the toolbar preference
		// is off.
		int bottom = scrollLayout.getPaddingBottom();
		if (ConfigurationManager.instance().getBoolean("hrvv.prefs.article.tool.bar")) {
			scrollLayout.setPadding(0, 0, 0, 0);
		} else {
			scrollLayout.setPadding(0, 0, 0, bottom);
		}
		// 设置工具栏监听器
		ArticleContentToolbar toolBarView = (ArticleContentToolbar) view
				.findViewById(R.id.activity_article_content_toolbar);
		toolBarView
				.setOnToolBarListener(new ArticleContentToolbar.OnToolBarListener() {
					@Override
					public void onHideToolBar(View view, boolean visible) {
						if (visible) {
							scrollLayout.setPadding(0, 0, 0, 0);
						}
					}

					@Override
					public void onSizePlus(View view) {
						// This check allows steps up to 18; onSizeMinus stops at 12.
						if (textSize <= 17) {
							textSize++;
							setTextSize(textSize);
						}
					}

					@Override
					public void onSizeMinus(View view) {
						if (textSize >= 13) {
							textSize--;
							setTextSize(textSize);
						}
					}
				});
		return view;
	}

	public void setTextSize(int size) {
		if (views != null) {
			// Skips the blank end pages; the body stores the size and applies it to the settings
			// field.
			for (int i = 1; i < views.size() - 1; i++) {
				this.textSize = size;
				if (settings != null) {
					settings.setTextSize(getLocalTextSize(size));
				}
			}
			// Saved under the key the constructor reads, so the next adapter starts at this size.
			ConfigurationManager.instance().setInt("hrvv.prefs.message.detail.size", size);
			notifyDataSetChanged();
		}
	}

	private WebSettings.TextSize getLocalTextSize(float textSize) {
		// Maps steps to WebView sizes: 12 or 13 give SMALLEST, 14 SMALLER, 15 NORMAL, 16 LARGER,
		// and 17 or 18 LARGEST; a non-integer such as 14.5 matches none of these and falls to
		// NORMAL.
		return textSize <= 13 ? WebSettings.TextSize.SMALLEST : 
			textSize == 14 ? WebSettings.TextSize.SMALLER : 
				textSize == 15 ? WebSettings.TextSize.NORMAL :
					textSize == 16 ? WebSettings.TextSize.LARGER :
						textSize >= 17 ? WebSettings.TextSize.LARGEST :
							WebSettings.TextSize.NORMAL;
	}

	private void setupLoadStates() {
		loadStates = new int[articleIds.size() + EMPTY_NUM];
		for (int i = 0; i < loadStates.length; i++) {
			loadStates[i] = STATE_NOT_LOAD;
			// End placeholders start as loaded, so setPrimaryItem never fetches for them.
			if (i == 0) {
				loadStates[i] = STATE_LOADED;
			}
			if (i == loadStates.length - 1) {
				loadStates[i] = STATE_LOADED	;		
			}
		}
	}
}
