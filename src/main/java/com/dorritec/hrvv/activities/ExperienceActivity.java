/*
 * Lists experience posts page by page in a pull-to-refresh list, lets the user search them, and
 * offers a popup menu to add a post or see published ones. Every load goes through
 * getExperienceList, which combines the inherited paging state with the current search condition;
 * onResume, pull-refresh, load-more, search and clear all call it. With an empty condition results
 * fill the main list and update paging; with a condition the main list is hidden and a separate
 * search list shows a single result set. Tapping an item in either list opens
 * ExperienceDetailActivity with that item's id.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.ExperienceAdapter;
import com.dorritec.hrvv.entries.Experience;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.ExperienceManager;
import com.dorritec.hrvv.param.GetExperienceListParam;
import com.dorritec.hrvv.result.GetExperienceListResult;
import com.dorritec.hrvv.utils.DisplayUtil;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.PullToRefreshListView;
import com.dorritec.hrvv.views.SearchInputView;
import com.dorritec.hrvv.views.TitleView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ExperienceActivity extends BaseListViewActivity<Experience> {
	/**
	 * Menu currently on screen, or null once hidden; a new one is built on each tap of the title's
	 * right action.
	 */
	private PopupWindow popup;
	private ListView searchListView;
	private ExperienceAdapter searchAdapter;
	/**
	 * Current search text; an empty string means normal paged browsing.
	 */
	private String condition = "";

	public ExperienceActivity() {
		super(R.layout.activity_experience);
	}

	@Override
	protected void initComponents() {
		TitleView titleView = findView(R.id.activity_flea_market_title);
		titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {

			@Override
			public void onFinish(View view) {
				showPopMenu(view);
			}

			@Override
			public void onBack(View view) {
				finish();
			}
		});
		listView = findView(R.id.activity_flea_market_listview);
		listView.setAutoLoadMore(true);
		listView.setFooterDividersEnabled(false);
		// Switched off again in getExperienceList after the first non-search load.
		listView.setDoRefreshOnUIChanged(true);
		SearchInputView input = findView(R.id.activity_experience_search_input);
		input.setOnSearchListener(new SearchInputView.OnSearchListener() {

			@Override
			public void onSearch(View anchor, String text, int newType) {
				// Search and clear both set the condition and reload from the first refresh path,
				// so the list never mixes results of two conditions.
				condition = text;
				onBaseRefresh();
			}

			@Override
			public void onMediaTypeSelected(View anchor, int newId) {
			}

			@Override
			public void onClear(View v) {
				condition = "";
				onBaseRefresh();
			}
		});
		searchListView = findView(R.id.activity_flea_market_listview_search);
		// The search list has its own click handling because it is a plain ListView outside the
		// base class's item-click hook.
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Experience experience = (Experience) searchListView
						.getItemAtPosition(position);
				Intent intent = new Intent(ExperienceActivity.this,
						ExperienceDetailActivity.class);
				intent.putExtra("infoID", experience.id);
				startActivity(intent);
			}
		});
	}

	private void showPopMenu(View view) {
		popup = newPopup();
		// The horizontal offset is the full display width and the vertical one is 25 px up, which
		// places the menu toward the right side of the anchor.
		int xoff = DisplayUtil.getDisplayWidth(this);
		popup.showAsDropDown(view, xoff, -25);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupData();
		setListViewListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The dialog is created in onCreate's setupData, so it exists here; every resume reloads
		// the current page and condition.
		dialog.show();
		getExperienceList();
	}

	private void setupData() {
		dialog = HrvvProgressDialog.create(this);
	}

	/**
	 * Nulls the field after dismissing, so repeated calls do nothing.
	 */
	private void hidePopup() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}

	@SuppressWarnings("deprecation")
	private PopupWindow newPopup() {
		final PopupWindow popup = new PopupWindow(this);
		// A touch outside the popup dismisses it and is consumed; all other touches go on to the
		// popup as usual.
		popup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					hidePopup();
					return true;
				}
				return false;
			}
		});
		popup.setTouchable(true);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);

		popup.setAnimationStyle(R.style.Animations_GrowFromTop);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.view_experience_menu_type, null);
		content.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Each button opens its screen and closes the menu.
		setupMenuItem(content, R.id.view_flea_menu_type_add,
				ExperienceAddActivity.class);
		setupMenuItem(content, R.id.view_flea_menu_type_published,
				ExperiencePublishedActivity.class);

		popup.setContentView(content);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.color.app_transparent));
		popup.setWidth(getResources()
				.getDimensionPixelSize(R.dimen.trainning_menu_width));
		popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		return popup;
	}

	private void setupMenuItem(View view, int buttonId,
			final Class<?> clazz) {
		// A null class leaves the button without a click listener.
		if (clazz != null) {
			Button b = (Button) view.findViewById(buttonId);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ExperienceActivity.this, clazz);
					startActivity(intent);
					hidePopup();
				}
			});
		}
	}

	private void getExperienceList() {
		GetExperienceListParam param = new GetExperienceListParam();
		param.pageNumber = page;
		// A search asks for up to 1000 rows so all matches arrive in one response; browsing uses
		// PAGE_SIZE per page.
		param.pageSize = StringUtils.isNullOrEmpty(condition) ? PAGE_SIZE : 1000;
		try {
			// The condition is URL-encoded as UTF-8 before it is sent; an empty condition encodes
			// to an empty string.
			param.condition = URLEncoder.encode(condition, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ExperienceManager.getAllExperienceList(param,
				new ContentListener<GetExperienceListResult>() {

					@Override
					public void onSuccess(GetExperienceListResult result) {
						dismissDialog();
						loadDataComplete();
						// The first response creates the main adapter whatever the condition;
						// later responses update it only while not searching, appending on
						// load-more and replacing on refresh.
						if (adapter == null) {
							adapter = new ExperienceAdapter(
									ExperienceActivity.this, result.datas.pageData,
									R.layout.view_experience_item);
							listView.setAdapter(adapter);
						} else if (StringUtils.isNullOrEmpty(condition)) {
							if (isLoadMore)
								adapter.addData(result.datas.pageData);
							else
								adapter.setData(result.datas.pageData);
						}
						if (StringUtils.isNullOrEmpty(condition)) {
							listView.setVisibility(View.VISIBLE);
							searchListView.setVisibility(View.GONE);
							// The server's totalCount decides whether another page may be loaded.
							listTotalSize = result.datas.totalCount;
							updateCanLoadMoreState();
							listView.setDoRefreshOnUIChanged(false);
						} else {
							listView.setVisibility(View.GONE);
							searchListView.setVisibility(View.VISIBLE);
							// Search results always replace the search list with a new adapter;
							// they are not paged.
							searchAdapter = new ExperienceAdapter(
									ExperienceActivity.this, result.datas.pageData,
									R.layout.view_experience_item);
							searchListView.setAdapter(searchAdapter);
						}
					}

					@Override
					public void onError(Throwable error, String content) {
						dismissDialog();
						loadDataComplete();
						// An error body is parsed as a Result to show its info message; a null
						// body is treated as a network failure.
						if (content != null) {
							Result result = JsonUtils
									.toObject(content, Result.class);
							showShortToast(result.info);
						} else
							showErrorNetWork();
					}
				});
	}

	@Override
	public void onBaseRefresh() {
		// The base class hook runs before the reload so that getExperienceList reads the page and
		// isLoadMore values for a refresh.
		super.onBaseRefresh();
		getExperienceList();
	}

	@Override
	public void onBaseLoadMore() {
		// Same order as refresh, here for the next page.
		super.onBaseLoadMore();
		getExperienceList();
	}

	@Override
	public void onBaseItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Main-list clicks come through the base class hook, separately from the search list's
		// listener.
		Experience experience = (Experience) listView.getItemAtPosition(position);
		Intent intent = new Intent(this, ExperienceDetailActivity.class);
		intent.putExtra("infoID", experience.id);
		startActivity(intent);
	}
}
