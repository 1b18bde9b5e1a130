/*
 * Lists approval items for one of two tabs and opens a detail screen for the tapped item.
 * currentType holds the selected tab and is sent to ApprovalManager as processingStatus. A fetch
 * runs on every onResume, on each tab change and on pull-to-refresh. A successful non-empty answer
 * replaces the adapter. An error, a non-zero code or an empty list clears the list and shows the
 * empty message for that tab.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.ApprovalApplayAdapter;
import com.dorritec.hrvv.entries.ApprovalApplay;
import com.dorritec.hrvv.http.ApprovalManager;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.param.GetApprovalApprovalParam;
import com.dorritec.hrvv.result.ApprovalApplayResultInfo;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.PullToRefreshListView;
import com.dorritec.hrvv.views.TabNavView;

public class ApprovalShenPiActivity extends AbstractActivity {

	private TextView emptyView;
	private TabNavView tabNav;
	private PullToRefreshListView listView;
	private ApprovalApplayAdapter adapter;

	/**
	 * Starts at 0, so the first onResume loads the tab with status 0. It is also passed to the
	 * detail screen, where 0 is the only value that lets the submit area appear.
	 */
	private int currentType;

	public ApprovalShenPiActivity() {
		super(R.layout.activity_approval_shenpi);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getApprovalApplayList(currentType);
	}

	@Override
	protected void initComponents() {

		emptyView = findView(R.id.activity_approval_empty_view);
		tabNav = findView(R.id.activity_view_tabnav);
		tabNav.setOnTabClickListener(new TabNavView.OnTabClickListener() {

			@Override
			public void onTabClick(TabNavView view, int type) {
				// Tapping the already active tab does nothing; only pull-to-refresh or resuming
				// reloads it.
				if (currentType != type) {
					currentType = type;
					getApprovalApplayList(type);
				}
			}
		});

		listView = findView(R.id.activity_approval_shenqing_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The whole item is passed together with the current tab, under the keys the
				// detail screen reads back.
				ApprovalApplay approvalApplay = (ApprovalApplay) listView.getItemAtPosition(position);
				Intent intent = new Intent(ApprovalShenPiActivity.this, ApprovalShenPiDeatailActivity.class);
				intent.putExtra("hrvv.action.approval.shenpi.to.detail", approvalApplay);
				intent.putExtra("hrvv.action.approval.shenpi.to.detail.type", currentType);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				getApprovalApplayList(currentType);
			}
		});
	}

	private void showEmpty(int type) {
		if (adapter != null) {
			adapter.clear();
		}
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		// Type 0 shows one message and any other type shows the second.
		if (type == 0) {
			emptyView.setText(R.string.approval_applay_type1_null);
		} else {
			emptyView.setText(R.string.approval_applay_type2_null);
		}
	}

	private void getApprovalApplayList(final int type) {
		
		GetApprovalApprovalParam param = new GetApprovalApprovalParam();
		param.processingStatus = type;
		
		dialog = HrvvProgressDialog.create(this);
		dialog.show();
		
		ApprovalManager.getAllApprovalApprovalList(param, new ContentListener<ApprovalApplayResultInfo>() {

			@Override
			public void onSuccess(ApprovalApplayResultInfo result) {
				// Both callbacks end the refresh spinner and dismiss the dialog first, so neither
				// is left showing whatever the outcome.
				listView.onRefreshComplete();
				dialog.dismiss();
				if (result.code == 0) {
					if (result.datas == null || result.datas.size() <= 0) {
						showEmpty(type);
						return;
					}
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					// A new adapter is built for each result instead of updating the old one.
					adapter = new ApprovalApplayAdapter(ApprovalShenPiActivity.this, false, result.datas, R.layout.view_approval_applay_item);
					listView.setAdapter(adapter);
				} else {
					showEmpty(type);
				}
			}

			@Override
			public void onError(Throwable throwable, String errorMessage) {
				listView.onRefreshComplete();
				dialog.dismiss();
				showEmpty(type);
			}
		});
	}
}
