/*
 * Lists the user's own approval applications under tabs; the tab value is sent as processingStatus
 * and kept in currentType. The list is fetched again on every onResume, on a tab change and on
 * pull-to-refresh, each time through getApprovalApplayList. That method either fills a fresh
 * adapter or shows an empty message chosen by tab. Tapping an item opens the detail screen with
 * that item and the current tab value.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.ApprovalApplayAdapter;
import com.dorritec.hrvv.entries.ApprovalApplay;
import com.dorritec.hrvv.entries.UnRead;
import com.dorritec.hrvv.http.ApprovalManager;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.param.GetApprovalApplayParam;
import com.dorritec.hrvv.result.ApprovalApplayResultInfo;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.PullToRefreshListView;
import com.dorritec.hrvv.views.TabNavView;

public class ApprovalShenQingActivity extends AbstractActivity {
	private TextView emptyView;
	private ApprovalApplayAdapter adapter;
	/**
	 * Starts at 0, so the first onResume loads tab 0. It changes only when a different tab is
	 * tapped.
	 */
	private int currentType;
	private PullToRefreshListView listView;
	private TabNavView tabNav;
	private UnRead unRead;

	public ApprovalShenQingActivity() {
		super(R.layout.activity_approval_shenqing);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		unRead = (UnRead) getIntent().getSerializableExtra("unread");
		if (unRead != null) {
			// When the caller passed an UnRead, the badge starts from approvalEndNumber. tabNav is
			// already bound here because initComponents assigns it.
			tabNav.setTextUnNum(unRead.approvalEndNumber);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also refreshes the list on return from the detail screen, for example
		// after a revoke.
		getApprovalApplayList(this.currentType);
	}

	@Override
	protected void initComponents() {
		emptyView = findView(R.id.activity_approval_empty_view);
		Button buttonApproval = findView(R.id.activity_approval_button_approval);
		buttonApproval.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(ApprovalShenQingActivity.this,
						ApprovalMoreActivity.class);
				startActivity(i);
			}
		});
		this.tabNav = findView(R.id.activity_view_tabnav);
		this.tabNav.setOnTabClickListener(new TabNavView.OnTabClickListener() {
			@Override
			public void onTabClick(TabNavView view, int type) {
				// Tapping the tab that is already active does nothing.
				if (currentType != type) {
					currentType = type;
					getApprovalApplayList(type);
				}
			}
		});
		listView = findView(R.id.activity_approval_shenqing_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ApprovalApplay approvalApplay = (ApprovalApplay) listView
						.getItemAtPosition(position);
				Intent intent = new Intent(ApprovalShenQingActivity.this,
						ApprovalShenQingDeatailActivity.class);
				intent.putExtra("hrvv.action.approval.shengqing.to.detail",
						approvalApplay);
				// The detail screen reads this type to decide whether its revoke layout may
				// appear.
				intent.putExtra(
						"hrvv.action.approval.shengqing.to.detail.type",
						currentType);
				startActivity(intent);
			}
		});
		this.listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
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
		// Tab 0 gets its own empty text; every other tab shares the second one.
		if (type == 0) {
			emptyView.setText(R.string.approval_applay_type1_null);
		} else {
			emptyView.setText(R.string.approval_applay_type2_null);
		}

	}

	private void getApprovalApplayList(final int type) {
		GetApprovalApplayParam param = new GetApprovalApplayParam();
		param.processingStatus = type;
		// A new progress dialog is created for every request and stored in the inherited dialog
		// field.
		dialog = HrvvProgressDialog.create(this);
		dialog.show();
		ApprovalManager.getAllApprovalApplayList(param,
				new ContentListener<ApprovalApplayResultInfo>() {
					@Override
					public void onSuccess(ApprovalApplayResultInfo result) {
						listView.onRefreshComplete();
						dialog.dismiss();
						if (result.code == 0) {
							if (result.datas != null && result.datas.size() > 0) {
								listView.setVisibility(View.VISIBLE);
								emptyView.setVisibility(View.GONE);
								// Each successful load replaces the adapter instead of updating
								// the existing one.
								adapter = new ApprovalApplayAdapter(
										ApprovalShenQingActivity.this, true,
										result.datas,
										R.layout.view_approval_applay_item);
								listView.setAdapter(adapter);
							} else {
								showEmpty(type);
							}
						} else {
							showEmpty(type);
						}
						// The badge is cleared once tab 1 has loaded. This checks currentType, not
						// the type the request was made for.
						if (currentType == 1) {
							tabNav.setTextUnNum(0);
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
