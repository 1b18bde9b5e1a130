/*
 * Lists the recommendations returned for one recruit, which the launching Intent passes in, and
 * opens MineRecruitActivity for a tapped entry. The list is requested through RecruitManager once
 * in onCreate, behind a progress dialog, and its adapter is created only when the response
 * contains entries. A tap hands the entry's id to the detail screen under the same extra key that
 * MineRecruitActivity reads.
 */
package com.dorritec.hrvv.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.MineRecruitAdapter;
import com.dorritec.hrvv.entries.MineRecruit;
import com.dorritec.hrvv.entries.MineRecruitResultInfo;
import com.dorritec.hrvv.entries.Recruit;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.RecruitManager;
import com.dorritec.hrvv.param.GetMineRecruitListParam;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

public class MineRecruitSomeActivity extends AbstractActivity {

	private ListView listView;
	private MineRecruitAdapter mineAdapter;
	private Dialog dialog;
	private Recruit recruit;
	
	public MineRecruitSomeActivity() {
		super(R.layout.activity_mine_recruit_some);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = HrvvProgressDialog.create(this, true);
		// Read before loadMineData, which needs recruit.id for the request.
		recruit = (Recruit) getIntent().getSerializableExtra("hrvv.action.recruit.detail.to.detail");
		loadMineData();
	}
	
	@Override
	protected void initComponents() {
		listView = findView(R.id.activity_mine_recruit_some_list);
		// The click listener is attached before any adapter exists; taps can only arrive after
		// loadMineData has set one.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MineRecruit item = (MineRecruit) mineAdapter.getItem(position);
				Intent intent = new Intent(MineRecruitSomeActivity.this, MineRecruitActivity.class);
				intent.putExtra("hrvv.action.mine.recruit.to.detail", item.id);
				startActivity(intent);
			}
		});

	}
	
	private void loadMineData(){
		// Without a data connection no request is made and the dialog is never shown, only a
		// toast.
		if (NetworkManager.instance().isDataUp()) {
			dialog.show();
			GetMineRecruitListParam param = new GetMineRecruitListParam();
			param.recruitId = recruit.id;
			RecruitManager.getAllMineRecruitList(param, new ContentListener<MineRecruitResultInfo>() {
				
				public void onSuccess(MineRecruitResultInfo result) {
					dialog.dismiss();
					// A null or empty list leaves the ListView without an adapter, so nothing is
					// shown and no message is given.
					if (result.datas != null && result.datas.size() > 0) {
						mineAdapter = new MineRecruitAdapter(MineRecruitSomeActivity.this, result.datas, R.layout.view_mine_recruit_item);
						listView.setAdapter(mineAdapter);
					}
				}
				
				public void onError(Throwable error, String content) {
					dialog.dismiss();
					// An error body is parsed as a Result for its message; a null body, or one
					// that is not a Result, means a network failure.
					Result result = content != null ? JsonUtils.toObject(content, Result.class) : null;
					if (result != null) {
						showShortToast(result.info);
					} else {
						showErrorNetWork();
					}
				}
			});
		} else {
			UIUtils.showShortMessage(MineRecruitSomeActivity.this,R.string.toast_error_not_connected);
		}
	}
}
