/*
 * Pages through message details in a ViewPager, starting at the item position that the launching
 * Intent passes along with the article ids and the message type. The pager adapter asks for
 * content through MessagOnLoadDatListener, which starts a MessageDetailSearchPerformer on the
 * shared LocalSearchEngine for each article id. The page callbacks keep the pager off index 0 and
 * off any index above the number of ids.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.MessageDetailPagerAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.MessageDetailSearchPerformer;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.MessageType;

import java.util.ArrayList;

public class MessageDetailActivity extends AbstractActivity implements ViewPager.OnPageChangeListener{

	private ViewPager viewPager;
	private ArrayList<String> articleids;
	private int itemPosition = 0;
	private MessageType type;
	private MessageDetailPagerAdapter pagerAdapter;
	public MessageDetailActivity() {
		super(R.layout.activity_policy_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras(); 
		articleids = bundle.getStringArrayList("hrvv.action.to.detail.ids"); 
		itemPosition = bundle.getInt("hrvv.action.to.detail.position",0);
		type = (MessageType)bundle.getSerializable("hrvv.action.to.detail.type");
		pagerAdapter = new MessageDetailPagerAdapter(this);
		pagerAdapter.setOnLoadDataListener(new MessagOnLoadDatListener());
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.setArticleId(articleids);
		viewPager.setCurrentItem(itemPosition);
		viewPager.setOnPageChangeListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pagerAdapter.release();
	}

	public void setItemPosition(int position){
		this.itemPosition = position;
	}
	
	@Override
	protected void initComponents() {
		viewPager = findView(R.id.activity_policy_detail_viewpager);
	}
	
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Scrolling onto page 0 at once moves the pager back to page 1, so page 0 is never left
		// showing.
		if (position == 0) {
			viewPager.setCurrentItem(1);
		}
	}
	
	public void onPageSelected(int position) {
		// With 5 ids, for example, selecting page 6 or beyond snaps back to page 5, while pages 1
		// to 5 are kept as they are.
		if (position >=  articleids.size() + 1) {
			viewPager.setCurrentItem(articleids.size());
		}
	}
	
	public void onPageScrollStateChanged(int state) {
		
	}
	private final class MessagOnLoadDatListener implements MessageDetailPagerAdapter.OnLoadDataListener{

		@Override
		public void onLoadData(String articleId) {
			LocalSearchEngine.instance().performSearch(
					new MessageDetailSearchPerformer(articleId,type));
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean extend = false;
		// The menu key clears the article toolbar preference only when it is set, and then reports
		// the key as handled; every other case goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU
				&& ConfigurationManager.instance().getBoolean("hrvv.prefs.article.tool.bar") == true) {
			ConfigurationManager.instance().setBoolean(
					"hrvv.prefs.article.tool.bar", false);
			extend = true;
		} else {
			extend = super.onKeyDown(keyCode, event);
		}
		return extend;
	}
}
