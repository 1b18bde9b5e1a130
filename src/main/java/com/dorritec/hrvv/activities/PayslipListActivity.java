/*
 * Shows the user's payslips as a paged list with pull-to-refresh and automatic load-more. Each
 * request sends the stored login and company IDs through LocalSearchEngine. The listener
 * registered in onResume advances the page counter and appends each successful page. Refresh
 * clears the adapter and resets paging before fetching again, while load-more fetches the next
 * page without a dialog. Tapping a row opens PayslipDetailActivity, and both back paths lead to
 * MainActivity.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.PayslipListAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.PayslipListPerformer;
import com.dorritec.hrvv.entries.PayslipItem;
import com.dorritec.hrvv.entries.PayslistList;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.TitleView;

import java.util.HashMap;
import java.util.Map;

/**
 * 工资单列表
 *
 */
public class PayslipListActivity extends BaseListActivity {

	private PayslipListAdapter mAdapter;

	public PayslipListActivity() {
		super(R.layout.activity_payslip_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListViewListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupListener();
	}

	@Override
	public void onBaseRefresh() {
		super.onBaseRefresh();
		// Clearing and resetting before the fetch makes the reply land on an empty list, starting
		// again from the first page.
		mAdapter.clear();
		pageReset();
		setupData(true);
	}

	private void setupListener() {
		LocalSearchEngine.instance().registerListener(new SearchManagerListener() {

			@Override
			public void onResults(SearchPerformer performer, final Object obj) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissDialog();
						// Results of any other type are ignored here, so replies meant for other
						// screens leave this list untouched.
						if (obj instanceof PayslistList) {
							PayslistList result = (PayslistList) obj;
							// The page counter advances and the loading state clears before code
							// is checked, so both also happen when code is non-zero.
							pagePlusOne();
							clearListViewLoadDataState();
							if (result.code == 0) {
								updataView(result);
							} else {
								UIUtils.showShortMessage(getApplicationContext(), result.info);
							}
						}
					}
				});
			}

			@Override
			public void onErrored() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showErrorNetWork();
					}
				});
			}

			@Override
			public void onFinished(long token) {
			}
		});
	}

	private void setupData(boolean isShowDialog) {
		// The flag decides whether a progress dialog accompanies the request: refresh passes true
		// and load-more passes false.
		if (isNetWorkStateValid(isShowDialog)) {
			LocalSearchEngine.instance().performSearch(
					new PayslipListPerformer(JsonUtils.toJson(combinationMap())));
		}
	}

	protected void initComponents() {
		TitleView titleView = findView(R.id.activity_view_title);
		titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {

			@Override
			public void onFinish(View item) {
			}

			@Override
			public void onBack(View item) {
				loadMain();
			}
		});
		mListView = findView(R.id.activity_payslip_list_view);
		mAdapter = new PayslipListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setAutoLoadMore(true);
		mListView.setFooterDividersEnabled(false);
		// This stays true until the first successful page reaches updataView.
		mListView.setDoRefreshOnUIChanged(true);
	}

	private void loadMain() {
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, MainActivity is started explicitly and this screen is
		// finished.
		super.onBackPressed();
		loadMain();
	}

	private Map<String, String> combinationMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginId", "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid"));
		map.put("companyId", "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid"));
		return map;
	}

	@Override
	public void onBaseLoadMore() {
		super.onBaseLoadMore();
		setupData(false);
	}

	@Override
	public void onBaseItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(this, PayslipDetailActivity.class);
		// Positions are offset by one against the adapter list, so tapping position 1 opens item
		// 0.
		PayslipItem item = mAdapter.getList().get(position - 1);
		// The item's status is set to "2" locally and the row is redrawn before the detail screen
		// opens; nothing is sent to the server here.
		item.status = "2";
		mAdapter.notifyDataSetChanged();
		intent.putExtra("payslipId", item.id);
		intent.putExtra("payslipName", item.payMonth);
		intent.putExtra("user_name",item.username);
		startActivity(intent);
	}

	private void updataView(PayslistList result) {
		// The total is stored before the append and before updateCanLoadMoreState, so that check
		// sees this response's count.
		listTotalSize = result.datas.totalCount;
		mAdapter.appendToList(result.datas.pageData);
		updateCanLoadMoreState();
		mListView.setDoRefreshOnUIChanged(false);
	}
}
