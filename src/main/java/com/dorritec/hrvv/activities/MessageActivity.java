/*
 * Shows a pull-to-refresh, paged list of companies fetched through the shared LocalSearchEngine,
 * and lets the user pick one before MainActivity opens. Refresh and load-more both start a
 * GetFansSearchPerformer that carries the stored login name and password as JSON. The result
 * arrives on the listener registered in onCreate, which advances the page counter and appends the
 * returned entries to the adapter on the UI thread. The listener is removed in onDestroy, so it is
 * registered only while the activity exists.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.CompanyListSelectAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.GetFansSearchPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.Company;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.views.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class MessageActivity extends BaseListActivity {

	private CompanyListSelectAdapter mAdapter;
	private SearchManagerListener listListener;
	public MessageActivity() {
		super(R.layout.activity_message);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListViewListener();
		setupGetFansTaskListener();
	}

	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.pullLV_common_list_Container);
		mAdapter = new CompanyListSelectAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setAutoLoadMore(true);
		mListView.setFooterDividersEnabled(false);
		// Enabled so the list loads by itself once shown; updataView turns it off after the first
		// successful result.
		mListView.setDoRefreshOnUIChanged(true);
	}
	@Override
	public void onBaseRefresh() {
		super.onBaseRefresh();
		// The page counter is reset and the adapter cleared before fetching, so a refresh starts
		// again from the first page instead of appending it.
		pageReset();
		mAdapter.clear();
		executeGetFansTask(true);
	}
	private void executeGetFansTask(boolean isShowDialog) {
		// The flag goes to isNetWorkStateValid: a refresh passes true and a load-more passes
		// false.
		if (isNetWorkStateValid(isShowDialog)) {
			LocalSearchEngine.instance().performSearch(
					new GetFansSearchPerformer(JsonUtils.toJson(setupGetFansParams())));
		}
	}
	private Map<String,String> setupGetFansParams(){
		Map<String,String> map = new HashMap<String, String>();
		map.put("loginName", ConfigurationManager.instance().getString("hrvv.prefs.username"));
		map.put("pwd", ConfigurationManager.instance().getString("hrvv.prefs.password"));
		return map;
	}
	@Override
	public void onBaseLoadMore() {
		super.onBaseLoadMore();
		executeGetFansTask(false);
	}
	
	@Override
	public void onBaseItemClick(AdapterView<?> parent, View item, int position, long id) {
		    // The tapped list position is mapped through getActualClickPosition before indexing
		    // the adapter's list, and the chosen company id is stored in preferences before
		    // MainActivity starts.
		    ConfigurationManager.instance().setLong("hrvv.prefs.companyid", mAdapter.mList.get(getActualClickPosition(position)).getCompanyId());
			Intent intent =new Intent(this,MainActivity.class);
		    startActivity(intent);
	}
	private void setupGetFansTaskListener() {
		LocalSearchEngine.instance().registerListener(
				listListener = new SearchManagerListener() {
					@Override
					public void onResults(SearchPerformer performer, final Object obj) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissDialog();
								// The engine is shared, so only a Company result is handled; any
								// other object is ignored and leaves the page counter unchanged.
								if (obj instanceof Company) {
									pagePlusOne();
									clearListViewLoadDataState();
									updataView((Company)obj); 
								} 
							}
						});
					}

					@Override
					public void onFinished(long token) { }

					@Override
					public void onErrored() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showErrorNetWork();
							}
						});
					}
				});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate, so this listener stops receiving results once
		// the activity is gone.
		LocalSearchEngine.instance().unregisterListener(listListener);
	}

	private void updataView(Company obj){
		mAdapter.appendToList(obj.datas);
		updateCanLoadMoreState();
		 mListView.setDoRefreshOnUIChanged(false);
	}

}
