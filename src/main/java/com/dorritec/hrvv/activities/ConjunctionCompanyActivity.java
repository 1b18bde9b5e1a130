/*
 * Shows the companies linked to the logged-in user in a paged, pull-to-refresh list; choosing one
 * stores its id and opens MainActivity. Refresh and load-more post a fans request, built from the
 * stored login name and password, through LocalSearchEngine. A listener registered once in
 * onCreate receives the Company reply on the UI thread. It advances the page counter and appends
 * every returned entry to the adapter, or shows the server's info message when the code is
 * nonzero.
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
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class ConjunctionCompanyActivity extends BaseListActivity {

	private CompanyListSelectAdapter mAdapter;
	
	public ConjunctionCompanyActivity() {
		super(R.layout.activity_message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListViewListener();
		// The listener is registered once per creation of the activity, after the list view and
		// its listener are set up.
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
		// The adapter is cleared here, so a refresh shows the first page again instead of
		// appending it after the rows already shown.
		pageReset();
		mAdapter.clear();
		executeGetCompanyListTask(true);
	}

	/**
	 * A refresh passes true so a dialog may be shown, and load-more passes false. When the network
	 * check fails, no request is sent.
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
	 * The login name and password come from ConfigurationManager and are sent as JSON to
	 * GetFansSearchPerformer.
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
		// Only the company id is stored here; the position is mapped through
		// getActualClickPosition before indexing the adapter's list.
		ConfigurationManager.instance().setLong("hrvv.prefs.companyid",
				mAdapter.mList.get(getActualClickPosition(position))
				.getCompanyId());
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		
	}

	private void setupGetCompanyListTaskListener() {
		LocalSearchEngine.instance().registerListener(new SearchManagerListener() {

			@Override
			public void onResults(SearchPerformer performer, final Object obj) {
				ConjunctionCompanyActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						// Results that are not a Company are ignored, though the dialog is already
						// dismissed.
						if (obj instanceof Company) {
							Company company = (Company) obj;
							// The page counter advances for every Company reply, including ones
							// whose code is nonzero.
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
				ConjunctionCompanyActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showErrorNetWork();
					}
				});
			}
		});
	}

	/**
	 * Appends all entries in company.datas without filtering, then lets the list decide whether
	 * more pages can load.
	 */
	private void updataView(Company company) {
			mAdapter.appendToList(company.datas);
			updateCanLoadMoreState();
			mListView.setDoRefreshOnUIChanged(false);
	}

}
