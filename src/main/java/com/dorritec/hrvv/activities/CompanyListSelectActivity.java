/*
 * Shows a paged, pull-to-refresh list of the companies linked to the logged-in user and lets the
 * user pick one. Refresh and load-more both post a fans request, built from the stored login name
 * and password, to the shared LocalSearchEngine. The listener registered in onResume gets the
 * Company reply on the UI thread, advances the page counter and appends only entries with a
 * nonzero using status. A tap stores the chosen company's id, nickname and user id in
 * ConfigurationManager. It then either returns them as a result or opens MainActivity, depending
 * on an intent flag read in onCreate.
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
import com.dorritec.hrvv.entries.Fan;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyListSelectActivity extends BaseListActivity{
	private CompanyListSelectAdapter mAdapter;
	/**
	 * Chooses what an item tap does: return the selection to the caller, or open MainActivity.
	 */
	private boolean isComeContactsActivity;
	public CompanyListSelectActivity() {
		super(R.layout.activity_main_tab_sub_company_select);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to false, so an intent without the "contactToCompanyList" extra leads to
		// MainActivity on selection.
		isComeContactsActivity = getIntent().getBooleanExtra("contactToCompanyList", false);
		initView();
		setListViewListener();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		setupGetCompanyListTaskListener();
	}


	

	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.pullLV_common_list_Container);
		mAdapter = new CompanyListSelectAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setAutoLoadMore(true);
		mListView.setFooterDividersEnabled(false);
		mListView.setDoRefreshOnUIChanged(true);
	}

	@Override
	public void onBaseRefresh() {
		super.onBaseRefresh();
		if (mAdapter != null) {
			mAdapter.clear();
		}
		// The page counter is reset after the adapter is emptied, so the request that follows asks
		// for the first page again.
		pageReset();
		executeGetCompanyListTask(true);
	}

	/**
	 * isShowDialog is true for a refresh and false for load-more. When isNetWorkStateValid returns
	 * false, no request is posted.
	 */
	private void executeGetCompanyListTask(boolean isShowDialog) {
		if (isNetWorkStateValid(isShowDialog)) {
			LocalSearchEngine.instance()
			.performSearch(
					new GetFansSearchPerformer(JsonUtils
							.toJson(setupGetFansParams())));
		}
	}

	/**
	 * The credentials are read from ConfigurationManager, serialized to JSON by JsonUtils and
	 * carried by GetFansSearchPerformer.
	 */
	private Map<String, String> setupGetFansParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginName", ConfigurationManager.instance().getString(
				"hrvv.prefs.username"));
		params.put("pwd", ConfigurationManager.instance()
				.getString("hrvv.prefs.password"));
		return params;
	}

	@Override
	public void onBaseLoadMore() {
		super.onBaseLoadMore();
		executeGetCompanyListTask(false);
	}

	@Override
	public void onBaseItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each lookup turns the list-view position into an adapter index through
		// getActualClickPosition before reading mAdapter.mList.
		ConfigurationManager.instance().setLong("hrvv.prefs.companyid",
				mAdapter.mList.get(getActualClickPosition(position))
				.getCompanyId());
		ConfigurationManager.instance().setString("hrvv.prefs.company.name",
				mAdapter.mList.get(getActualClickPosition(position))
				.getCompanyNickname());
		ConfigurationManager.instance().setString("hrvv.prefs.companyuserid",
				mAdapter.mList.get(getActualClickPosition(position))
				.getUserId());
		// The caller receives result code 1111. The company id is sent as a String, made by
		// appending "" to the numeric id.
		if(isComeContactsActivity){
			Intent intent=new Intent();
			intent.putExtra("companyName", mAdapter.mList.get(getActualClickPosition(position)).getCompanyNickname());
			intent.putExtra("companyID", mAdapter.mList.get(getActualClickPosition(position)).getCompanyId()+"");
			intent.putExtra("userID", mAdapter.mList.get(getActualClickPosition(position)).getUserId());
			intent.putExtra("fansID", mAdapter.mList.get(getActualClickPosition(position)).getId());
			setResult(1111, intent);
			finish();
		}else{
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		
	}

	private void setupGetCompanyListTaskListener() {
		LocalSearchEngine.instance().registerListener(new SearchManagerListener() {

			@Override
			public void onResults(SearchPerformer performer, final Object obj) {
				CompanyListSelectActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						// Replies of other types are ignored, but the dialog is dismissed first in
						// every case.
						if (obj instanceof Company) {
							Company company = (Company) obj;
							// The page counter advances for any Company reply, even when its code
							// is nonzero and only the info message is shown.
							pagePlusOne();
							clearListViewLoadDataState();
							if (company.code == 0) {
								updataView(company);
							} else {
								UIUtils.showShortMessage(getApplicationContext(), company.info);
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
				CompanyListSelectActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showErrorNetWork();
					}
				});
			}
		});
	}

	/**
	 * Keeps only fans whose using status is nonzero. For example, entries with statuses 1, 0 and 2
	 * add two rows. When none pass, a toast is shown and the empty list is still appended.
	 */
	private void updataView(Company company) {
		if (!isNullCompany(company)) {
			List<Fan>fans=new ArrayList<Fan>();
			for(Fan fan:company.datas){
				if(fan.getUsingStatus()!=0){
					fans.add(fan);
				}
			}
			if(fans.size()==0){
				showLongToast("您还没用关联任何公司");
			}
			mAdapter.appendToList(fans);
			updateCanLoadMoreState();
			// This setting was turned on in initView and is turned off once a page has been
			// appended.
			mListView.setDoRefreshOnUIChanged(false);
		}

	}

	/**
	 * A null reply or one without a datas list makes updataView do nothing.
	 */
	private boolean isNullCompany(Company company) {
		return company == null || company.datas == null;
	}
}
