/*
 * Lists the companies that the stored user follows, one page at a time, with pull-to-refresh and
 * auto load-more. Requests go through the shared LocalSearchEngine, and results come back on a
 * registered SearchManagerListener that switches to the UI thread. After each company-list result,
 * the listener sends a login request built from stored credentials; its UserInfo result arrives on
 * the same listener and updates the stored profile. A broadcast with ACTION_FANS_CHANGE restarts
 * the list from the first page without a loading dialog.
 */
package com.dorritec.hrvv.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.BannerFragmentAdapter;
import com.dorritec.hrvv.adapters.CompanyListAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.core.Constants;
import com.dorritec.hrvv.engines.GetNNPListSearchPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.UserLoginSearchPerformer;
import com.dorritec.hrvv.entries.NNPList;
import com.dorritec.hrvv.entries.TravorNewsPhoto;
import com.dorritec.hrvv.entries.UserInfo;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.views.PullToRefreshListView;
import com.dorritec.hrvv.views.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TabSubCompanyActivity extends BaseListActivity {

	/**
	 * Holds every loaded page of companies; item clicks index into its mList.
	 */
	private CompanyListAdapter mAdapter;

	/**
	 * Starts true; the fans-change receiver sets it to false, and from then on it stays false for
	 * the rest of this activity's life, so later requests never show the loading dialog.
	 */
	private boolean isShowLoadingDialog = true;
	/**
	 * Broadcast action that the receiver is registered for in onResume; a matching broadcast
	 * triggers a full refresh.
	 */
	public static final String ACTION_FANS_CHANGE = "actionFansChange";
	private ViewPager mBannerViewPager;
	private TextView vBannerItemTitle;
	private RadioGroup mBannerSelectTipsRg;
	private BannerFragmentAdapter mBannerAdapter;

	private TitleView titleView;

	/**
	 * Shown in place of the list when the server answers with a non-zero code and no data.
	 */
	private View vNoAttentionCompanyTips;

	private DisplayImageOptions options;

	private final int SWITCH_TIME = 4000;

	private List<TravorNewsPhoto.TravorNewsPhotoDetail> photos = new ArrayList<TravorNewsPhoto.TravorNewsPhotoDetail>();
	private AtomicInteger currentPageItemAtomic = new AtomicInteger(1);

	private int getCurrentItem() {
		currentPageItemAtomic.incrementAndGet();
		return currentPageItemAtomic.get();
	}

	public TabSubCompanyActivity() {
		super(R.layout.activity_main_tab_sub_company);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mBannerSwitchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mBannerViewPager.setCurrentItem(msg.what);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

		setListViewListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Results reach this screen only through this listener, so it is registered before the
		// first request; the receiver is registered at the same point.
		setupGetNNPListTaskListener();
		registerReceiver(mFansListChangeReceiver, new IntentFilter(ACTION_FANS_CHANGE));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mFansListChangeReceiver);
	}

	/**
	 * 初始化View
	 */
	private void initView() {

		vNoAttentionCompanyTips = findViewById(R.id.activity_contacts_view_noAttention);

		titleView = findView(R.id.activity_company_title);
		titleView.setOnTitleRrightActionListener(new TitleView.OnTitleRrightActionListener() {
			@Override
			public void onAction() {
				jumpToCompanyMainPage();
			}
		}, getString(R.string.TravorNewsDetail_title_companyMainPager));

		// mListView is the field inherited from BaseListActivity that the base list callbacks work
		// on.
		mListView = (PullToRefreshListView) findViewById(R.id.pullLV_common_list_Container);

		mAdapter = new CompanyListAdapter(TabSubCompanyActivity.this);
		mListView.setAdapter(mAdapter);
		mListView.setAutoLoadMore(true);
		mListView.setFooterDividersEnabled(false);
		// This flag is switched off again once data arrives in updataView or an error arrives in
		// onErrored.
		mListView.setDoRefreshOnUIChanged(true);

	}

	@Override
	public void onBaseRefresh() {
		super.onBaseRefresh();
		refresh();
	}

	/**
	 * Clears the loaded rows, resets the page counter and asks for the first page again; pageReset
	 * must come before the request because setupCompanyNewsParams reads page when it builds the
	 * parameters.
	 */
	private void refresh() {
		super.onBaseRefresh();
		if (mAdapter != null)
			mAdapter.clear();
		setListViewListener();
		pageReset();
		setupGetNNPListTaskListener();
		executeGetNNPListTask(true);
	}

	/**
	 * A dialog is allowed only when both flags are true: load-more passes false, and a refresh
	 * after a fans-change broadcast gives true && false, so neither shows one; the request is sent
	 * only if isNetWorkStateValid returns true.
	 */
	private void executeGetNNPListTask(boolean isShowDialog) {
		System.out.println("result--- request --" + JsonUtils.toJson(setupCompanyNewsParams()));
		if (isNetWorkStateValid(isShowDialog && isShowLoadingDialog)) {
			LocalSearchEngine.instance().performSearch(
					new GetNNPListSearchPerformer(JsonUtils.toJson(setupCompanyNewsParams())));
		}
	}

	/**
	 * Builds the page request from the stored user id, the current page and PAGE_SIZE, each as a
	 * decimal string; for example, user id 42 on page 1 gives loginId "42" and pageNumber "1".
	 */
	private Map<String, String> setupCompanyNewsParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginId", ConfigurationManager.instance().getLong("hrvv.prefs.userid") + "");
		map.put("pageNumber", page + "");
		map.put("pageSize", PAGE_SIZE + "");
		return map;
	}

	@Override
	public void onBaseLoadMore() {
		// Asks for the next page with no dialog; page itself moves forward only when a list result
		// arrives in the listener.
		super.onBaseLoadMore();
		executeGetNNPListTask(false);
	}

	@Override
	public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked row position goes through getActualClickPosition before it indexes the
		// adapter's list; the company is passed as a Serializable extra under "nnpObject".
		NNPList.NNPListDetail nnp = mAdapter.mList.get(getActualClickPosition(position));
		Intent intent = new Intent(this, CompanyDetailActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("nnpObject", nnp);
		intent.putExtras(b);
		startActivity(intent);
	}

	private void setupGetNNPListTaskListener() {

		LocalSearchEngine.instance().registerListener(new SearchManagerListener() {

			@Override
			public void onResults(SearchPerformer performer, final Object obj) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissDialog();
						if (obj instanceof NNPList) {
							NNPList nnp = (NNPList) obj;
							// The page moves forward on every list result, including one with a
							// non-zero code.
							pagePlusOne();
							clearListViewLoadDataState();
							if (nnp.getCode() == 0) {
								vNoAttentionCompanyTips.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								updataView(nnp);
							} else {
								if (nnp.getDatas() == null) {
									vNoAttentionCompanyTips.setVisibility(View.VISIBLE);
									titleView.hideRightAction();
									mListView.setVisibility(View.GONE);
								}
							}
							// Sends a login request after every list result; its UserInfo reply
							// comes back to this same listener.
							executeUpdateUserInfoTask();
						} else if(obj instanceof UserInfo) {
							UserInfo result = (UserInfo) obj;
							// On code 0 the login state and profile fields are saved, including
							// the user id that setupCompanyNewsParams reads for the next list
							// request.
							if (result.code == 0) {
								ConfigurationManager.instance().setBoolean("hrvv.prefs.login.state", true);
								ConfigurationManager.instance().setLong("hrvv.prefs.userid", result.datas.loginId);
								ConfigurationManager.instance().setString("hrvv.prefs.nikename", result.datas.userName);
								ConfigurationManager.instance().setString("hrvv.prefs.loginname",
										result.datas.loginName);
								ConfigurationManager.instance().setString("hrvv.prefs.gender", result.datas.gender);
								ConfigurationManager.instance().setString("hrvv.prefs.birthday",
										result.datas.birthday);
								ConfigurationManager.instance().setString("hrvv.prefs.region",
										result.datas.birthplace2show);
								ConfigurationManager.instance().setString("hrvv.prefs.email", result.datas.mail);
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
				// On failure the refresh flag and the list's loading state are cleared, so the
				// list can take the next pull or load-more, and then the network error is shown.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissDialog();
						mListView.setDoRefreshOnUIChanged(false);
						clearListViewLoadDataState();
						showErrorNetWork();
					}
				});

			}
		});
	}

	private void executeUpdateUserInfoTask() {
		LocalSearchEngine.instance().performSearch(
				new UserLoginSearchPerformer(JsonUtils.toJson(autoLoginMap())));
	}

	/**
	 * Builds the login request from the stored cellphone and password, the app channel, this
	 * device's id and the stored push client id.
	 */
	private Map<String, String> autoLoginMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cellphone", ConfigurationManager.instance().getString("hrvv.prefs.username"));
		map.put("pwd", ConfigurationManager.instance().getString("hrvv.prefs.password"));
		map.put("channel", Constants.APP_CHANNEL);
		map.put("deviceToken", StringUtils.getDeviceId(this));
		map.put("clientId", ConfigurationManager.instance().getString(Constants.GETUI_CLIENT_ID));
		return map;
	}

	private void updataView(NNPList nnpList) {
		// The server's total count is stored before the page is appended and before
		// updateCanLoadMoreState is called.
		listTotalSize = nnpList.getDatas().getTotalCount();
		mAdapter.appendToList(nnpList.getDatas().getPageData());
		updateCanLoadMoreState();
		mListView.setDoRefreshOnUIChanged(false);
	}

	/**
	 * Called from the title's right-hand action; opens the company selection screen with the
	 * companyToCompanyList flag set to true.
	 */
	private void jumpToCompanyMainPage() {
		Intent intent = new Intent(this, CompanyListSelectActivity.class);
		intent.putExtra("companyToCompanyList", true);
		startActivity(intent);
	}

	private View createBannerView() {
		View bannerView = LayoutInflater.from(this).inflate(R.layout.view_tabsub_trumper_banner, null);
		mBannerViewPager = (ViewPager) bannerView.findViewById(R.id.ViewPager_tabSubTrumpet_banner);
		vBannerItemTitle = (TextView) bannerView.findViewById(R.id.TextView_tabSubTrumpet_title);
		mBannerSelectTipsRg = (RadioGroup) bannerView.findViewById(R.id.RadioGroup_tabSubTrumpet_bannerSelectTips);

		mBannerAdapter = new BannerFragmentAdapter();

		mBannerViewPager.setAdapter(mBannerAdapter);
		mBannerViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mBannerSwitchHandler.removeMessages(currentPageItemAtomic.get());
					break;
				case MotionEvent.ACTION_UP:
					mBannerSwitchHandler.sendEmptyMessageDelayed(currentPageItemAtomic.get(), SWITCH_TIME);
					break;
				case MotionEvent.ACTION_MOVE:
					mBannerSwitchHandler.removeMessages(currentPageItemAtomic.get());
					break;
				}
				return false;
			}
		});
		mBannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mBannerSwitchHandler.removeMessages(currentPageItemAtomic.get());
				int actualIndex = position % mBannerAdapter.mListViews.size();
				try {
					((RadioButton) mBannerSelectTipsRg.getChildAt(actualIndex)).setChecked(true);
					vBannerItemTitle.setText(photos.get(actualIndex).title);
				} catch (Exception e) {

				}
				mBannerSwitchHandler.sendEmptyMessageDelayed(getCurrentItem(), SWITCH_TIME);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mBannerSwitchHandler.sendEmptyMessageDelayed(1, SWITCH_TIME);
		return bannerView;
	}

	private View createBannerSelectedTipsView() {
		RadioButton rb = new RadioButton(this);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(StringUtils.dip2px(this, 10),
				StringUtils.dip2px(this, 10));
		rb.setLayoutParams(params);
		rb.setButtonDrawable(R.drawable.tab_sub_banner_selector_tips);
		return rb;
	}

	@SuppressLint("InflateParams")
	private View createBgView(String uri) {
		ImageView bgImg = (ImageView) LayoutInflater.from(this).inflate(R.layout.view_home_bg_image, null);
		bgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bgImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToDetailActivity(photos.get(mBannerViewPager.getCurrentItem() % mBannerAdapter.mListViews.size()).id);
			}
		});
		ImageLoader.getInstance().displayImage(uri, bgImg, options);
		return bgImg;
	}

	private void jumpToDetailActivity(String newId) {
		Intent intent = new Intent(this, TravorNewsDetailActivity.class);
		intent.putExtra("newId", newId);
		startActivity(intent);
	}
	
	/**
	 * A fans change turns off the loading dialog for good, then reloads the list from the first
	 * page.
	 */
	private BroadcastReceiver mFansListChangeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			isShowLoadingDialog = false;
			refresh();
		}
	};

}
