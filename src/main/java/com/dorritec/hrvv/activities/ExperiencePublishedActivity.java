/*
 * A paged list of published experiences built on BaseListViewActivity, which holds the page, page
 * size, load-more flag, total count, adapter and dialog used here. onCreate creates the dialog,
 * wires the list listeners and fetches the first page, while refresh and load-more call the base
 * first and then fetch again. The title's right button opens ExperienceAddActivity. Tapping an
 * item opens ExperienceUpdateActivity, and an OK result from it triggers a refresh.
 */
package com.dorritec.hrvv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.ExperienceAdapter;
import com.dorritec.hrvv.entries.Experience;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.ExperienceManager;
import com.dorritec.hrvv.param.GetExperienceListParam;
import com.dorritec.hrvv.result.GetExperienceListResult;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.TitleView;

public class ExperiencePublishedActivity extends BaseListViewActivity<Experience> {

	/**
	 * Request code for the update screen; onActivityResult refreshes the list only for this code.
	 */
	private static final int INTENT_REQUEST_UPDATE_CODE = 100;

	public ExperiencePublishedActivity() {
		super(R.layout.activity_experience_published);
	}

	@Override
	protected void initComponents() {
		TitleView titleView = findView(R.id.activity_flea_market_title);
		titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {

			@Override
			public void onFinish(View v) {
				// Started without a request code, so returning from the add screen does not
				// refresh the list; only the update screen does.
				Intent i = new Intent(ExperiencePublishedActivity.this, ExperienceAddActivity.class);
				startActivity(i);
			}
			@Override
			public void onBack(View v) {
				finish();
			}
			
		});
		listView = findView(R.id.activity_flea_market_listview);
		listView.setAutoLoadMore(true);
		listView.setFooterDividersEnabled(false);
		// Turned on for the first load and switched off in the success callback after data
		// arrives.
		listView.setDoRefreshOnUIChanged(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is created here, so this call has to come before dialog.show.
		setupData();
		setListViewListener();
		dialog.show();
		getExperienceList();
	}

	private void setupData() {
		dialog = HrvvProgressDialog.create(this);
	}

	private void getExperienceList() {
		GetExperienceListParam param = new GetExperienceListParam();
		// page is read from base-class state when the request is built, which is why onBaseRefresh
		// and onBaseLoadMore call super before fetching.
		param.pageNumber = page;
		param.pageSize = PAGE_SIZE;
		ExperienceManager.getAllExperiencePublishedList(param, new ContentListener<GetExperienceListResult>() {

			@Override
			public void onSuccess(GetExperienceListResult result) {
				dismissDialog();
				loadDataComplete();
				// The first successful reply builds the adapter; later ones append the page when
				// loading more and replace the data on a refresh.
				if (adapter == null) {
					adapter = new ExperienceAdapter(ExperiencePublishedActivity.this, result.datas.pageData, R.layout.view_experience_published_item);
					listView.setAdapter(adapter);
				} else {
					if (isLoadMore) {
						adapter.addData(result.datas.pageData);
					} else {
						adapter.setData(result.datas.pageData);
					}
				}
				// Kept so updateCanLoadMoreState can compare the rows loaded with the server's
				// total.
				listTotalSize = result.datas.totalCount;
				updateCanLoadMoreState();
				listView.setDoRefreshOnUIChanged(false);
			}

			@Override
			public void onError(Throwable throwable, String errorMessage) {
				dismissDialog();
				loadDataComplete();
				// The error text is parsed as a Result; if the text is null or does not parse, the
				// generic network message is shown instead.
				Result result = errorMessage != null ? JsonUtils.toObject(errorMessage, Result.class) : null;
				if (result != null) {
					showShortToast(result.info);
				} else {
					showErrorNetWork();
				}
			}
		});
	}

	@Override
	public void onBaseRefresh() {
		super.onBaseRefresh();
		getExperienceList();
	}

	@Override
	public void onBaseLoadMore() {
		super.onBaseLoadMore();
		getExperienceList();
	}

	@Override
	public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row comes from the list view by position, so any header offset is handled by the
		// list view, not the adapter.
		Experience experience = (Experience) listView.getItemAtPosition(position);
		Intent intent = new Intent(this, ExperienceUpdateActivity.class);
		intent.putExtra("infoID", experience.id);
		startActivityForResult(intent, INTENT_REQUEST_UPDATE_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case INTENT_REQUEST_UPDATE_CODE:
			// Only an OK result reloads the list; a cancelled update leaves the rows as they are.
			if (resultCode == Activity.RESULT_OK) {
				onBaseRefresh();
			}
			break;
		}
	}
}
