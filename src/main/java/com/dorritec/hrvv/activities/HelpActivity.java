/*
 * Shows a paged list of help feedback entries fetched through the shared LocalSearchEngine, and
 * opens a detail screen for a tapped entry. Each fetch sends a JSON body built from the stored
 * user id, the current page and a fixed page size of 30. The listener registered in onResume
 * receives each reply and posts it to the UI thread. A successful reply advances the page and
 * appends rows, so a refresh must reset the page and clear the adapter before fetching again.
 * Typing in the search box only filters the rows already loaded.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.HelpAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.GetHelpFeedbackPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.Info;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.views.PullToRefreshListView;
import com.dorritec.hrvv.views.TitleView;

import java.util.HashMap;
import java.util.Map;

public class HelpActivity extends BaseListActivity {
	private HelpAdapter adapter;
	private EditText inputSearch;
	private ImageView imageClear;
	/**
	 * Request code sent with the feedback screen so its result can be told apart from other
	 * launched activities.
	 */
	private static final int REQUEST_USER_FEEDBACK_COMMIT = 100;
	
	public HelpActivity() {
		super(R.layout.activity_help);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();	
		setListViewListener();
		// Passes true as the dialog flag to the network check, unlike load-more.
		executeGetHelpListTask(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupGetHelpListTaskListener();
	}

	@Override
	public void onBaseItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(this,HelpDetailActivity.class);
		// the list's first row is the pull-to-refresh header
		Info.InfoDataDetail info = (Info.InfoDataDetail) adapter.getItem(position - 1);
		i.putExtra("hrvv.action.help.list.to.detail",info);
		startActivity(i);
	}

	@Override
	public void onBaseRefresh() {
		super.onBaseRefresh();
		// The page reset and adapter clear must come first, or the new reply would be appended
		// after the old rows with the page number past the start.
		pageReset();
		adapter.clear();
		executeGetHelpListTask(true);
	}

	@Override
	public void onBaseLoadMore() {
		super.onBaseLoadMore();
		// Asks for the page after the last successful one, since pagePlusOne runs on each
		// successful reply; false is passed as the dialog flag.
		executeGetHelpListTask(false);
	}

	private void initView(){
		TitleView titleView = findView(R.id.activity_help_title);
		titleView.setOnTitleRightImgActionListener(
				R.drawable.button_add_selector,
				new TitleView.OnTitleRrightActionListener() {
					@Override
					public void onAction() {
						Intent intent = new Intent(HelpActivity.this,
								UserFeedbackActivity.class);
						startActivityForResult(intent,REQUEST_USER_FEEDBACK_COMMIT);
					}
				});		
		mListView = (PullToRefreshListView) findViewById(R.id.pullLV_common_list_Container);
		adapter = new HelpAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setAutoLoadMore(true);
		mListView.setFooterDividersEnabled(false);
		mListView.setDoRefreshOnUIChanged(true);
		inputSearch = findView(R.id.et_noticeList_searchKey);
		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit: the clear icon shows only while the box holds text, and the
				// adapter filters its loaded rows without a new request.
				updateStateView(s.length());
				adapter.performFiltering(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		imageClear = findView(R.id.iv_noticeList_delSearchKey);
		imageClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged with length 0, which hides this icon and
				// filters with an empty key.
				inputSearch.setText("");
			}
		});
	}
	
	private void updateStateView(int keyWordLength) {
		// For example, three typed characters give VISIBLE, and an emptied box gives GONE.
		int visibility = keyWordLength > 0 ? View.VISIBLE : View.GONE;
		imageClear.setVisibility(visibility);
	}
	

	private void setupGetHelpListTaskListener(){
		LocalSearchEngine.instance().registerListener(new SearchManagerListener(){

			@Override
			public void onResults(SearchPerformer performer, final Object obj) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// The dialog is dismissed for any result object, but only an Info reply
						// changes the list or its load state.
						dismissDialog();
						if(obj instanceof Info){
							Info result = (Info) obj;
							clearListViewLoadDataState();
							// Code 0 means success: the page counter moves on before the rows are
							// appended, so the next load-more asks for the following page. Any
							// other code shows the reply's info text as a toast.
							if(result.code==0){
								pagePlusOne();
								updataView(result.datas);
							}else{
								showShortToast(result.info);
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
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						showErrorNetWork();
					}
				});
			}
			
		});
	}

	private void updataView(Info.InfoData datas) {
		// The total is stored for updateCanLoadMoreState, which decides whether more pages can be
		// loaded.
		listTotalSize = datas.totalCount;
		adapter.appendToList(datas.pageData);
		updateCanLoadMoreState();
		// Turned off after the first successful page, having been turned on in initView.
		mListView.setDoRefreshOnUIChanged(false);
	}

	private void executeGetHelpListTask(boolean isShowDialog) {
		if(isNetWorkStateValid(isShowDialog)){
			LocalSearchEngine.instance().performSearch(
					new GetHelpFeedbackPerformer(JsonUtils.toJson(combinationMap()))); 
		}
	
	}
	
	/**
	 * For example, page 2 gives loginId as the stored id turned from a long into text, pageNumber
	 * "2" and pageSize "30".
	 */
	private Map<String, String> combinationMap(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginId",
				ConfigurationManager.instance().getLong("hrvv.prefs.userid")+"");
		map.put("pageNumber", page+"");
		map.put("pageSize", "30");
		return map;
	}
}
