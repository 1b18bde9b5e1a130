/*
 * Shows two swipeable pages under a sliding tab strip. initComponents hooks a ViewPager up to an
 * inner FragmentPagerAdapter and links the tab strip to that pager. onCreate then styles the
 * strip. setTabsValue reads the tabs and dm fields, so it must run only after initComponents has
 * assigned them. The adapter creates each page fragment once and keeps it in an activity field, so
 * the same fragment comes back on every later request for that page.
 */
package com.dorritec.hrvv.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.fragments.AccFundFragment;
import com.dorritec.hrvv.fragments.InsuranceFragment;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.AbstractFragment;
import com.dorritec.hrvv.views.PagerSlidingTabStrip;

public class SocialSecurityActivity extends AbstractActivity {

	private PagerSlidingTabStrip tabs;
	/**
	 * Display metrics used to turn the dp and sp sizes in setTabsValue into pixels.
	 */
	private DisplayMetrics dm;
	private ViewPager viewPager;

	private AccFundFragment accFundFragment;

	private InsuranceFragment insuranceFragment;

	public SocialSecurityActivity() {
		super(R.layout.activity_social_security);
	}

	@Override
	protected void initComponents() {
		dm = getResources().getDisplayMetrics();
		tabs = findView(R.id.activity_social_security_tabs);
		viewPager = findView(R.id.activity_social_security_pager);
		viewPager.setAdapter(new SocialSecurityPageAdapter(
				getSupportFragmentManager()));

		tabs.setViewPager(viewPager);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTabsValue();
	}

	private void setTabsValue() {

		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(getResources().getColor(
				R.color.app_title_blue));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(getResources().getColor(
				R.color.app_title_blue));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}

	public class SocialSecurityPageAdapter extends FragmentPagerAdapter {
		/**
		 * Built when the adapter is constructed, from the enclosing activity's resources; its
		 * length also fixes getCount at two pages.
		 */
		private final String[] titles = {
				getResources().getString(R.string.acc_fund_wx),
				getResources().getString(R.string.acc_fund_gjj) };

		public SocialSecurityPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			AbstractFragment fragment = null;
			switch (position) {
			case 1:
				if(accFundFragment == null) {
					accFundFragment = new AccFundFragment();
				}
				fragment = accFundFragment;
				break;
			case 0:
				if(insuranceFragment == null) {
					insuranceFragment = new InsuranceFragment();
				}
				fragment = insuranceFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

	}

}
