/*
 * Shows one payslip's detail as a fully expanded grouped list that the user cannot collapse.
 * onCreate reads the payslip id, month label and user name from the launching intent, then sets
 * the title. If a data connection is up, it shows a progress dialog and hands a JSON request to
 * the shared LocalSearchEngine. The listener registered in onResume receives the reply, switches
 * to the UI thread and closes the dialog. It then either builds the adapter through setupView or
 * shows the server's info text as a toast.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.PayslipDetailAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.PayslipDetail;
import com.dorritec.hrvv.entries.PayslipDetailData;
import com.dorritec.hrvv.entries.PayslipDetailPerformer;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvExpandableListView;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.TitleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工资单详情
 *
 */
public class PayslipDetailActivity extends AbstractActivity {

	private TitleView titleView;// 头部标题
	private HrvvExpandableListView listView;// 展示列表
	private PayslipDetailAdapter adapter;// 适配器

	private String payslipId;
	private String payslipName;// 月份
	private String userName;

	public PayslipDetailActivity() {
		super(R.layout.activity_payslip_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payslipId = getIntent().getStringExtra("payslipId");
		payslipName = getIntent().getStringExtra("payslipName");
		userName = getIntent().getStringExtra("user_name");
		// titleView is only assigned in initComponents, so that must have run before this line;
		// the month label fills the title string's placeholder.
		titleView.setTitleText(getString(R.string.view_detail_paylip, payslipName));
		setupData();
	}

	private void setupData() {
		// Without a data connection no request is sent and no dialog is shown, so the list stays
		// empty.
		if (NetworkManager.instance().isDataUp()) {
			dialog = HrvvProgressDialog.create(this, false);
			dialog.show();
			LocalSearchEngine.instance().performSearch(
					new PayslipDetailPerformer(JsonUtils.toJson(combinationMap())));
		} else {
			UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
		}
	}

	private Map<String, String> combinationMap() {
		Map<String, String> map = new HashMap<>();
		// IDs are stored as longs and turned into decimal strings by concatenation; for example,
		// 1024 becomes "1024".
		map.put("loginId", "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid"));
		map.put("companyId", "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid"));
		map.put("payslipId", payslipId);
		return map;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalSearchEngine.instance().registerListener(new SearchManagerListener() {

			@Override
			public void onResults(SearchPerformer performer, final Object obj) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissDialog();
						// The cast assumes every result delivered to this listener is a
						// PayslipDetail; code 0 means success, and any other code carries a
						// message in info.
						PayslipDetail payList = (PayslipDetail) obj;
						if (payList.code == 0) {
							setupView(payList.datas);
						} else {
							UIUtils.showShortMessage(getApplicationContext(), payList.info);
						}
					}
				});
			}

			@Override
			public void onErrored() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissDialog();
						UIUtils.showShortMessage(getApplicationContext(), R.string.toast_error_net);
					}
				});
			}

			@Override
			public void onFinished(long token) {
			}
		});
	}

	protected void initComponents() {
		titleView = findView(R.id.activity_view_title);
		listView = findView(R.id.activity_payslip_detail_list);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes group taps, so the groups expanded in setupView cannot
				// be collapsed by the user.
				return true;
			}
		});
	}

	/**
	 * 绑定变化数据
	 * 
	 * @param list
	 */
	public void setupView(List<PayslipDetailData> list) {
		// A new adapter is built for each result, replacing any previous one; every group is then
		// expanded, so three groups open indexes 0, 1 and 2.
		adapter = new PayslipDetailAdapter(this, list,userName);
		listView.setAdapter(adapter);
		for (int i = 0; i < list.size(); i++) {
			listView.expandGroup(i);
		}
	}
}
