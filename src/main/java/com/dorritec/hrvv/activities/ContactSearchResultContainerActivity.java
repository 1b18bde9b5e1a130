/*
 * Hosts two search-result fragments, departments first and users second, in a ViewPager under a
 * two-button radio footer with a sliding indicator image. Checking a footer button looks up its
 * page in mFooterRbIds and jumps the pager there without smooth scrolling. It then slides the
 * indicator from the old slot to the new one. Selecting a page checks the matching button, which
 * keeps the pager and footer in sync. The department fragment can switch pages through
 * onHasResult.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorritec.hrvv.MainApplication;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.FragmentAdapter;
import com.dorritec.hrvv.views.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchResultContainerActivity extends AbstractActivity
		implements ContactsSearchResultDeptFragment.onSearchHasResultListener {

	private FragmentAdapter mFragmentAdapter;
	private ViewPager vFragmentContainerVPager;
	private RadioGroup vFooterMenuContainerRg;
	private View vScrollImg;
	public static List<FragmentActivity> mActivityContainer = new ArrayList<FragmentActivity>();
	/**
	 * Array order fixes the page indices, 0 for departments and 1 for users. These match the
	 * values stored in mFooterRbIds.
	 */
	private Fragment[] mFragments = {new ContactsSearchResultDeptFragment(), new ContactSearchResultUserFragment()};

	/**
	 * The indicator is one tab wide: the screen width divided by the fragment count. For example,
	 * a 1080 px screen gives 540 px.
	 */
	private int mScrollImgWidth;
	/**
	 * On the first check change, the start slot is taken as 0 rather than read from the pager.
	 */
	private boolean isRunFirst = true;
	/**
	 * Maps each footer radio button id to its page index.
	 */
	private static SparseIntArray mFooterRbIds = new SparseIntArray();
	static {
		mFooterRbIds.put(R.id.tabMain_radioButton_home, 0);
		mFooterRbIds.put(R.id.tabMain_radioButton_sort, 1);
	}

	public ContactSearchResultContainerActivity() {
		super(R.layout.activity_tab_main_container);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListeners();
	}

	@Override
	protected void initComponents() {
		mScrollImgWidth = MainApplication.SCREEN_W / mFragments.length;
		vFragmentContainerVPager = (ViewPager) findViewById(R.id.tabMain_viewPager_fragmentContainer);
		vFooterMenuContainerRg = (RadioGroup) findViewById(R.id.tabMain_radioGroup_menuContainer);
		vScrollImg = findViewById(R.id.tabMain_imageView_scrollImg);
		vScrollImg.setLayoutParams(new LinearLayout.LayoutParams(
				mScrollImgWidth, LinearLayout.LayoutParams.MATCH_PARENT));

		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
		vFragmentContainerVPager.setAdapter(mFragmentAdapter);

		mFragmentAdapter.appendToList(mFragments);
		vFragmentContainerVPager.setCurrentItem(0);
	}

	private void setListeners() {
		vFooterMenuContainerRg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// For example, moving from tab 0 to tab 1 with 540 px tabs animates the
						// indicator from 0 to 540 px over 200 ms.
						int startPos = isRunFirst ? 0
								: vFragmentContainerVPager.getCurrentItem();
						int endPos = mFooterRbIds.get(checkedId);

						vFragmentContainerVPager
								.setCurrentItem(
										mFooterRbIds
												.get(checkedId), false);
						// Checking the tab that is already current moves the pager but starts no
						// animation.
						if (endPos != startPos) {
							float fromXDelta = startPos * mScrollImgWidth;
							float toXDelta = endPos * mScrollImgWidth;
							starAnimation(fromXDelta, toXDelta, 200);
						}
						isRunFirst = false;
					}
				});

		vFragmentContainerVPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					// Checking the button also fires onCheckedChanged, which sets the pager to
					// this same page again.
					@Override
					public void onPageSelected(int pos) {
						((RadioButton) vFooterMenuContainerRg
								.getChildAt(pos))
								.setChecked(true);
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						// Both deltas evaluate to the same value, position times the tab width
						// plus the pixel offset divided by the fragment count. For example, with
						// position 0, offset 300 and a 540 px width, both are 150. The indicator
						// is therefore placed there directly.
						if (positionOffsetPixels > 0) {
							int fromXDelta = mScrollImgWidth * position + positionOffsetPixels
									/ mFragments.length;
							int toXDelta = mScrollImgWidth
									* position + positionOffsetPixels
									/ mFragments.length;
							starAnimation(fromXDelta, toXDelta, 1000);
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
	}

	/**
	 * Slides the tab indicator horizontally.
	 */
	private void starAnimation(float fromXDelta, float toXDelta, int duration) {
		TranslateAnimation ta = new TranslateAnimation(fromXDelta, toXDelta, 0,
				0);
		// Fill-after keeps the indicator drawn at its end offset once the animation ends, since
		// the view's layout position itself does not change.
		ta.setFillAfter(true);
		ta.setDuration(duration);
		vScrollImg.startAnimation(ta);
	}

	@Override
	public void onHasResult(int position) {
		// Switching the page here also checks the matching footer button through onPageSelected.
		vFragmentContainerVPager.setCurrentItem(position);
	}
}
