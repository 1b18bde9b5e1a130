/*
 * Lists items of type "reported" in a pull-to-refresh list backed by a PolicyListAdapter in
 * read-status and business modes. Opening a row marks it read and shows its detail page in
 * WebViewActivity. The detail URL carries the item id, the stored company user id and the type
 * "1". Each loaded page is appended before the base class handles the update.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.PolicyListAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.entries.Info;
import com.dorritec.hrvv.views.PullToRefreshListView;
import com.dorritec.hrvv.views.TitleView;

public class BusinessedActivity extends BaseCompanyInfoListActivity {

	private TitleView titleView;
	private PopupWindow popup;

	public BusinessedActivity() {
		super(R.layout.activity_notice_list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initComponents() {
		// This value differs from BusinessActivity's "report"; the layout and adapter setup are
		// otherwise the same.
		itemType = "reported";

		findView(R.id.activity_notice_layout_list_search)
				.setVisibility(View.GONE);
		titleView = findView(R.id.activity_noticeList_title);
		// Unlike BusinessActivity, no right-hand title action is attached, so this screen has no
		// link back to the other list.
		titleView.setTitleText(getString(R.string.businessed));
		mListView = (PullToRefreshListView) findViewById(R.id.pullLV_common_list_Container);
		mAdapter = new PolicyListAdapter(this);
		((PolicyListAdapter) mAdapter).setReadStatus(true);
		((PolicyListAdapter) mAdapter).setBusiness();
		mListView.setAdapter(mAdapter);
		// Auto load-more requests later pages, and updataView appends each of them to the adapter.
		mListView.setAutoLoadMore(true);
		mListView.setFooterDividersEnabled(false);
		mListView.setDoRefreshOnUIChanged(true);
	}

	@Override
	public void onBaseItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Info.InfoDataDetail info = mAdapter.mList
				.get(getActualClickPosition(position));
		// The row is marked read locally and redrawn through notifyDataSetChanged before the web
		// view opens.
		info.readStatus = 1;
		mAdapter.notifyDataSetChanged();
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("com.dorritec.hrvv.extra.webview.info.title",getString(R.string.business_detail));
		String userId = ConfigurationManager.instance().getString("hrvv.prefs.companyuserid");
		// Type "1" selects this list's variant of the shared detail page; the title string is the
		// same one BusinessActivity uses.
		String url = String.format("http://server.example:7070/V0102/GetReportDetail/view.html?id=%1$s&userId=%2$s&type=%3$s", info.id, userId, "1");
		intent.putExtra("com.dorritec.hrvv.extra.webview.info.url", url);
		startActivity(intent);
	}

	@Override
	public void updataView(Info info) {
		// Appending keeps the rows already loaded when auto load-more brings the next page.
		mAdapter.appendToList(info.datas.pageData);
		super.updataView(info);
	}
}
