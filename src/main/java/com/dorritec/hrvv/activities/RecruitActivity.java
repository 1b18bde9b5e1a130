/*
 * Shows recruitment notices and the user's own recruitment entries as two tabs over two
 * pull-to-refresh lists. The base list activity runs the notice list, using the item type from the
 * "infoType" extra. The mine list is fetched through RecruitManager each time its tab is opened.
 * Tapping a tab swaps the visible list, recolors both labels and slides an underline whose width
 * and margin come from the screen width. Notice taps mark the item read and open
 * RecruitDetailActivity; mine taps open MineRecruitActivity with the entry id.
 */
package com.dorritec.hrvv.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.MineRecruitAdapter;
import com.dorritec.hrvv.adapters.PolicyListAdapter;
import com.dorritec.hrvv.entries.Info;
import com.dorritec.hrvv.entries.MineRecruit;
import com.dorritec.hrvv.entries.MineRecruitResultInfo;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.RecruitManager;
import com.dorritec.hrvv.param.GetMineRecruitListParam;
import com.dorritec.hrvv.utils.DisplayUtil;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.PullToRefreshListView;

public class RecruitActivity extends BaseCompanyInfoListActivity implements View.OnClickListener
{	
	private final static int TAB_MARGIN = 40;
		private PullToRefreshListView mMineListView;
		private LinearLayout layoutMine;
		private LinearLayout layoutInfo;
		private TextView textInfo;
		private TextView textMine;

		private ImageView tabLine;
		private int tabWidth;

		private Dialog dialog;
		private MineRecruitAdapter mineAdapter;

		public RecruitActivity()
		{
			super(R.layout.activity_recruit);
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			dialog = HrvvProgressDialog.create(this,true);
			setupTabLine();
			executeGetInfoListTask(true);
		}

		@Override
		protected void initComponents()
		{
			itemType = getIntent().getStringExtra("infoType");
			
			mListView = (PullToRefreshListView) findViewById(R.id.pullLV_common_list_Container);
			mAdapter = new PolicyListAdapter(this);
			mListView.setAdapter(mAdapter);
			mListView.setAutoLoadMore(true);
			mListView.setFooterDividersEnabled(false);
			mListView.setDoRefreshOnUIChanged(true);
			
			mMineListView = (PullToRefreshListView) findViewById(R.id.pullLV_common_list_Container_mine);
			mMineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(
						AdapterView<?> parent, View view,
						int position, long id) {
				    // The list position is one ahead of the adapter index, so tapping position 1
				    // reads adapter item 0.
				    MineRecruit item = (MineRecruit) mineAdapter.getItem(position - 1);
					Intent i = new Intent(RecruitActivity.this , MineRecruitActivity.class);
					i.putExtra("hrvv.action.mine.recruit.to.detail", item.id);
					startActivity(i);
				}
			});
			tabLine = findView(R.id.activity_home_image_line);
			layoutInfo = findView(R.id.activity_recruit_layout_info);
			textInfo = findView(R.id.activity_recruit_text_info);
			layoutMine = findView(R.id.activity_recruit_layout_mine);
			textMine = findView(R.id.activity_recruit_text_mine);
			layoutInfo.setOnClickListener(this);
			layoutMine.setOnClickListener(this);
		}
		
		@Override
		public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
			Info.InfoDataDetail info = (Info.InfoDataDetail) mAdapter.getItem(getActualClickPosition(position));
			// The item is marked read and redrawn locally before the detail screen opens, without
			// waiting for any result.
			info.readStatus = 1;
			mAdapter.notifyDataSetChanged();
			Intent intent = new Intent(this, RecruitDetailActivity.class);
			intent.putExtra("infoID", info.id);
			startActivity(intent);
		}

		@Override
		public void updataView(Info obj) {
			mAdapter.appendToList(obj.datas.pageData);
			super.updataView(obj);
		}

		//======= 招聘公告切换 ======== ↓
		
		/**
		 * 动态设置TabLine的宽度
		 */
		@SuppressWarnings("deprecation")
		private void setupTabLine()
		{
			DisplayMetrics dm = DisplayUtil.getDisplayMetrics(RecruitActivity.this);
			// tabLine must already be set by initComponents, and its layout params must be
			// LinearLayout ones for this cast to hold.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
			// Example: on a 1080-pixel-wide screen each half is 540 pixels. The line is then 540 -
			// 80 = 460 wide with a 40 left margin, which centres it under the first tab.
			tabWidth = dm.widthPixels/2 - TAB_MARGIN*2;
			params.width = tabWidth;
			params.leftMargin = TAB_MARGIN;
			tabLine.setLayoutParams(params);
		}
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.activity_recruit_layout_info:
				changeInfoUI();
				mListView.setVisibility(View.VISIBLE);
				mMineListView.setVisibility(View.GONE);
				break;
				
			case R.id.activity_recruit_layout_mine:
				changeMineUI();
				mListView.setVisibility(View.GONE);
				mMineListView.setVisibility(View.VISIBLE);
				// The mine list is requested again on every switch to this tab.
				loadMineData();
				break;
			}
		}
		
		private void loadMineData(){
			if(NetworkManager.instance().isDataUp()){
			dialog.show();
			GetMineRecruitListParam param = new GetMineRecruitListParam();
			RecruitManager.getAllMineRecruitList(param,new ContentListener<MineRecruitResultInfo>() {

				@Override
				public void onSuccess(MineRecruitResultInfo result) {
					dialog.dismiss();
					// A null or empty list keeps whatever adapter the mine list had before, and no
					// message is shown.
					if(result.datas!=null&&result.datas.size()>0){
						mineAdapter = new MineRecruitAdapter(RecruitActivity.this, result.datas, R.layout.view_mine_recruit_item);
						
						mMineListView.setAdapter(mineAdapter);
					}
				}

				@Override
				public void onError(Throwable throwable, String errorMessage) {
					dialog.dismiss();
					// The error body is parsed as a Result so the server's info text can be shown.
					// A null message, or one that parses to null, falls back to the generic
					// network error.
					Result re = errorMessage!=null ? JsonUtils.toObject(errorMessage, Result.class) : null;
					if(re!=null){
						RecruitActivity.this.showShortToast(re.info);
					}else {
						showErrorNetWork();
					}
				}
			});
			}else {
				// Without a data connection the tab still switches, but the mine list is not
				// loaded.
				UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
			}
		}
		
		/**
		 * 我的招聘界面
		 */
		private void changeMineUI()
		{
			textInfo.setTextColor(getResources().getColor(R.color.app_darkgrey));
			textMine.setTextColor(getResources().getColor(R.color.app_title_blue));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
			// tabWidth + 120 equals half the screen plus TAB_MARGIN, since 120 is three margins of
			// 40. On a 1080-pixel screen that gives 460 + 120 = 580 = 540 + 40, so the line sits
			// under the second tab with the same inset.
			params.leftMargin = tabWidth + 120;
			tabLine.setLayoutParams(params);
		}

		/**
		 * 招聘信息界面
		 */
		private void changeInfoUI()
		{
			textInfo.setTextColor(getResources().getColor(R.color.app_title_blue));
			textMine.setTextColor(getResources().getColor(R.color.app_darkgrey));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
			params.leftMargin = TAB_MARGIN;
			tabLine.setLayoutParams(params);
		}
		//======= 招聘公告切换 ======== ↑

}
