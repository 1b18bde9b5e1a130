/*
 * Lists questionnaires in a pull-to-refresh list and opens each one in
 * QuestionnaireDetailActivity. The tapped item is kept in a field. When the detail screen returns
 * RESULT_OK for DETAIL_REQUEST_CODE, that same item is marked read and the list is redrawn. Each
 * page of data handed over by the base class is appended to the adapter before the base handling
 * runs.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.QuestionnaireListAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.entries.Info;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.views.PullToRefreshListView;
import com.dorritec.hrvv.views.TitleView;

public class QuestionnaireListActivity extends BaseCompanyInfoListActivity {
	private Info.InfoDataDetail info;
	private final static int DETAIL_REQUEST_CODE = 100;

	public QuestionnaireListActivity() {
		super(R.layout.activity_questionnaire_list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initComponents() {
		ConfigurationManager.instance().getString("hrvv.prefs.company.name");
		itemType = "questionnaire";

		TitleView titleView = findView(R.id.activity_noticeList_title);
		titleView.setTitleText(getString(R.string.main_questionnaire));

		mListView = (PullToRefreshListView) findViewById(R.id.pullLV_common_list_Container);
		mAdapter = new QuestionnaireListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setAutoLoadMore(true);
		mListView.setFooterDividersEnabled(false);
		mListView.setDoRefreshOnUIChanged(true);
	}

	@Override
	public void initSearchView() {
	}

	@Override
	public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter row is chosen by getActualClickPosition(position). Its id becomes the
		// "infoID" extra that the detail screen uses to build its URL.
		info = mAdapter.mList.get(getActualClickPosition(position));
		Intent intent = new Intent(this, QuestionnaireDetailActivity.class);
		intent.putExtra("infoID", info.id);
		startActivityForResult(intent, DETAIL_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i("QuestionnaireDetailActivity", "onActivityResult: " + resultCode + ", requestCode: " + requestCode);
		switch (requestCode) {
		case DETAIL_REQUEST_CODE:
			Logger.i("QuestionnaireDetailActivity", "1111");
			if(resultCode == RESULT_OK){
				Logger.i("QuestionnaireDetailActivity", "222222");
				// Only a RESULT_OK return changes anything; it sets readStatus to 1 on the item
				// stored at click time.
				info.readStatus = 1;
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void updataView(Info info) {
		// New rows are appended to the adapter rather than replacing its list.
		mAdapter.appendToList(info.datas.pageData);
		super.updataView(info);
	}
}
