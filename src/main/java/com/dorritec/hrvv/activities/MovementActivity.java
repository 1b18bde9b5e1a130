/*
 * Shows a pull-to-refresh list of info items under the "activity" title, with the search row
 * hidden. The first page is requested from onCreate through the inherited executeGetInfoListTask,
 * and each page that arrives in updataView is appended to the NewsListAdapter. The title's right
 * image opens a popup with a single button that asks the server, through MovementManager, to mark
 * everything read, and on success flags every row as read locally. Tapping a row marks it read
 * locally and opens InfoDetailActivity. The popup field is shared by showPopMenu and hidePopup, so
 * whichever popup it holds is the one that gets dismissed.
 */
package com.dorritec.hrvv.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.NewsListAdapter;
import com.dorritec.hrvv.entries.Info;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.MovementManager;
import com.dorritec.hrvv.param.ReadAllNewsParam;
import com.dorritec.hrvv.utils.DisplayUtil;
import com.dorritec.hrvv.views.PullToRefreshListView;
import com.dorritec.hrvv.views.TitleView;

public class MovementActivity extends BaseCompanyInfoListActivity{

	private PopupWindow popup;
	private TitleView titleView;

	public MovementActivity() {
		// initComponents looks up every view it uses by an id inside this layout.
		super(R.layout.activity_notice_list);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the first list load once base creation has finished.
		executeGetInfoListTask(false);
	}
	
	@Override
	protected void initComponents() {
		// itemType is an inherited field; it stays null when the caller sent no "infoType" extra.
		itemType = getIntent().getStringExtra("infoType");
		
		titleView = findView(R.id.activity_noticeList_title);
		findView(R.id.activity_notice_layout_list_search).setVisibility(View.GONE);

		titleView.setTitleText(getString(R.string.activity));
		titleView.setOnTitleRightImgActionListener(
				R.drawable.more_normal, new TitleView.OnTitleRrightActionListener() {

			@Override
			public void onAction() {
				showPopMenu();
			}
		});
		
		// mListView and mAdapter are inherited; the cast in setupMenuItem relies on mAdapter being
		// the NewsListAdapter created here.
		mListView = (PullToRefreshListView)findViewById(R.id.pullLV_common_list_Container);
		mAdapter = new NewsListAdapter(this);
		mListView.setAdapter(mAdapter);
		// Auto load-more lets scrolling to the end request the next page, whose results come back
		// through updataView.
		mListView.setAutoLoadMore(true);
		mListView.setFooterDividersEnabled(false);
		mListView.setDoRefreshOnUIChanged(true);
	}
	
	protected void showPopMenu() {
		// Each tap builds a new popup and stores it in the field, which is the one hidePopup later
		// dismisses.
		popup = newPopup();
		int width = DisplayUtil.getDisplayWidth(this);
		// The popup is shown relative to the title view's bottom-left corner, shifted right by the
		// full display width and up by 25 pixels.
		popup.showAsDropDown(titleView, width, -25);
	}

	private void hidePopup() {
		// The null check and reset make repeat calls do nothing, because both the outside-touch
		// handler and the network callbacks call this method.
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}

	private PopupWindow newPopup() {
		PopupWindow popup = new PopupWindow(this);
		popup.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE reaches the interceptor because outside touches are enabled
				// below; returning true consumes the touch after dismissing the popup.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					hidePopup();
					return true;
				}
				return false;
			}
		});
		popup.setTouchable(true);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);

		popup.setAnimationStyle(R.style.Animations_GrowFromTop);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_news_menu_type, null);
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setupMenuItem(view, R.id.view_news_menu_type_read_all);
		popup.setContentView(view);

		// The transparent background lets the inflated menu layout supply the whole visible look.
		popup.setBackgroundDrawable(getResources().getDrawable(R.color.app_transparent));
		popup.setWidth(getResources().getDimensionPixelSize(R.dimen.trainning_menu_width));
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		return popup;
	}

	private void setupMenuItem(View menu, int id) {
		Button button = (Button) menu.findViewById(id);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReadAllNewsParam param = new ReadAllNewsParam();
				MovementManager.getMovementAllRead(param, new ContentListener<Result>() {
					
					@Override
					public void onSuccess(Result result) {
						// The popup is closed on both the success and the error path before any
						// feedback is shown.
						hidePopup();
						// Code 0 means success; any other code shows the server's info text and
						// leaves the rows unchanged.
						if(result.code == 0) {
							((NewsListAdapter)mAdapter).setReadStatus(true);
							showShortToast(getResources().getString(R.string.read_success));
						}else {
							showShortToast(result.info);
						}
					}
					
					@Override
					public void onError(Throwable t, String strMsg) {
						hidePopup();
						showErrorNetWork();
					}
				});
			}
		});
	}

	@Override
	public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is converted with getActualClickPosition before the adapter is
		// indexed.
		Info.InfoDataDetail info = (Info.InfoDataDetail) mAdapter.getItem(getActualClickPosition(position));
		// Read status is set to 1 only on the local item, and notifyDataSetChanged redraws the row
		// at once; no server call is made here.
		info.readStatus = 1;
		mAdapter.notifyDataSetChanged();
		Intent intent = new Intent();
		intent.setClass(this, InfoDetailActivity.class);
		// InfoDetailActivity receives the type "activity", the id, the whole item, and
		// "activityId" as the key name.
		intent.putExtra("infoType", "activity");
		intent.putExtra("infoID", info.id);
		intent.putExtra("infonewKeyID", info);
		intent.putExtra("infoKeyID", "activityId");
		startActivity(intent);
	}

	@Override
	public void updataView(Info obj) {
		// The new page is appended before the base class does its own handling of the result.
		mAdapter.appendToList(obj.datas.pageData);
		super.updataView(obj);
	}
}
