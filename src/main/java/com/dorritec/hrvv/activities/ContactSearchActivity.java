/*
 * Searches contacts by name and lists the matches sorted by the pinyin initial of each name. The
 * typed text is URL-encoded into a parameter map together with the login, company and department
 * ids. It is posted as a department-list request through LocalSearchEngine. The listener
 * registered in onCreate receives the DepartmentList reply on the UI thread. It passes the user
 * list to setupCurrentData, which assigns sort letters, sorts with PinyinComparator and fills a
 * PeopleSortAdapter driven by a letter side bar. Tapping a person either posts it on EventBus and
 * returns to an approval screen, or opens UserInfoActivity with that person.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.engines.GetDepartmentListPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.Department;
import com.dorritec.hrvv.entries.DepartmentList;
import com.dorritec.hrvv.entries.GetContactParam;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.CharacterParser;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.PinyinComparator;
import com.dorritec.hrvv.views.SearchInputView;
import com.dorritec.hrvv.views.SideBar;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSearchActivity extends AbstractActivity {
	private static final String TAG = "ContactSearchActivity";

	private SearchInputView input;
	private GetContactParam param;
	private ListView listPeople;
	private SideBar sideBar;
	private TextView letterDialog;

	private PeopleSortAdapter peopleAdapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	/**
	 * Holds the term of the latest search; it is handed to the adapter when the reply is shown.
	 */
	private String searchKey;
	
	/**
	 * True when opened from the contacts screen; it forces companyId to 0, which setupParams sends
	 * as an empty string.
	 */
	public boolean isFromContact;
	/**
	 * When true, a tapped contact is posted on EventBus and sent back to an approval screen
	 * instead of opening its details.
	 */
	public boolean isApproval;
	/**
	 * Class name used to build the intent for the approval screen.
	 */
	public String className;
	
	public ContactSearchActivity() {
		super(R.layout.activity_contacts_search);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFromContact = getIntent().getBooleanExtra("hrvv.intent.contact.to.contact",false);
		isApproval=getIntent().getBooleanExtra("hrvv.intent.approval.to.contact", false);
		className=getIntent().getStringExtra("hrvv.intent.approval.to.contact.class.name");
		param = new GetContactParam();
		if (isFromContact) {
			param.companyId = 0;
		}
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		setupListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses any progress dialog still showing when the activity is paused.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Department data is only logged; only the user list is shown. A null or empty user list hides
	 * the side bar and shows a no-contact toast.
	 */
	private void setupCurrentData(List<Department> deptDatas,
			List<People> userDatas) {
		// A missing list is logged as null.
		Logger.i(TAG, "deptDatas: " + (deptDatas == null ? null : deptDatas.size()) + ",userDatas: "
				+ (userDatas == null ? null : userDatas.size()));
		if (userDatas != null && userDatas.size() > 0) {
			sideBar.setVisibility(View.VISIBLE);

			List<People> sourceDateList = filledData(userDatas);
			Collections.sort(sourceDateList, pinyinComparator);
			// The adapter is created on the first non-empty result and reused afterwards through
			// updateListView, so the list view keeps one adapter.
			if (peopleAdapter == null) {
				peopleAdapter = new PeopleSortAdapter(this, sourceDateList,
						searchKey);
				listPeople.setAdapter(peopleAdapter);
			} else {
				peopleAdapter.updateListView(sourceDateList, searchKey);
			}
		} else {
			sideBar.setVisibility(View.INVISIBLE);

			UIUtils.showShortMessage(this, R.string.toast_no_contact);
		}
	}

	@Override
	protected void initComponents() {
		input = findView(R.id.activity_contact_search_input);
		input.setBackground(R.color.app_company_background);
		input.setInputBackground(R.drawable.clearable_edittext_line_background);
		input.updateHint(getString(R.string.news_input_hint));
		input.setOnSearchListener(new SearchInputView.OnSearchListener() {

			@Override
			public void onSearch(View view, String editable, int mediaTypeId) {
				searchContact(editable);
			}

			@Override
			public void onMediaTypeSelected(View view, int mediaTypeId) {

			}

			@Override
			public void onClear(View view) {
				// Clearing the input empties the current results, if any, and hides the side bar.
				if (peopleAdapter != null) {
					peopleAdapter.clear();
				}
				sideBar.setVisibility(View.INVISIBLE);
			}
		});

		listPeople = findView(R.id.activity_department_list_people);
		sideBar = findView(R.id.activity_department_sidebar);
		letterDialog = findView(R.id.activity_department_dialog);
		sideBar.setTextView(letterDialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				PeopleSortAdapter adapter = (PeopleSortAdapter) listPeople
						.getAdapter();
				// getPositionForSection returns -1 when no row starts with the touched letter; the
				// list only scrolls otherwise.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listPeople.setSelection(position);
				}
			}
		});
		listPeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//这里要利用adapter.getItem(position)来获取当前position所对应的对象
				PeopleSortAdapter adapter = (PeopleSortAdapter) listPeople
						.getAdapter();
				
				People contact=(People) adapter.getItem(position);
				// In approval mode the contact is posted on the default EventBus before the
				// approval activity is started with NEW_TASK and CLEAR_TOP, and this activity then
				// finishes.
				if(isApproval){
					EventBus.getDefault().post(contact);
					Intent i=new Intent();
					i.setClassName(ContactSearchActivity.this, ContactSearchActivity.this.getPackageName()+ContactSearchActivity.this.className==null?"ApprovalActivity":ContactSearchActivity.this.className);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					ContactSearchActivity.this.finish();
				}else{
					showPeopleDialog(contact);
				}
				
			}
		});
	}
	
	private void showPeopleDialog(People people){
		Intent i = new Intent(ContactSearchActivity.this,
				UserInfoActivity.class);
		i.putExtra("hrvv.intent.contact.to.user.info",
				people);
		startActivity(i);
	}

	public void searchContact(String search) {
		// searchKey is stored before the request, so a second search sent before the first reply
		// overwrites it.
		if (NetworkManager.instance().isDataUp()) {
			dialog = HrvvProgressDialog.create(ContactSearchActivity.this,
					false);
			dialog.show();
			searchKey = search;
			LocalSearchEngine
					.instance()
					.performSearch(
							new GetDepartmentListPerformer(JsonUtils
									.toJson(setupParams(search))));
		} else {
			UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
		}

	}

	/**
	 * Builds the request map. Any exception, such as one thrown by URLEncoder, makes the method
	 * return null instead of a partial map. For example, the search "a b" is sent as "a+b".
	 */
	private Map<String, String> setupParams(String search) {
		Map<String, String> params = null;
		try {
			params = new HashMap<String, String>();
			params.put("loginId", param.loginId + "");
			// A companyId of 0 and a null or empty deptId are both sent as empty strings.
			params.put("companyId", param.companyId == 0 ? "" : param.companyId
					+ "");
			params.put("deptId", !StringUtils.isNullOrEmpty(param.deptId) ? param.deptId
					: "");
			params.put("username", URLEncoder.encode(search, "UTF-8"));
		} catch (Throwable e) {
			params = null;
		}
		return params;
	}

	private void setupListener() {
		LocalSearchEngine.instance().registerListener(
				new SearchManagerListener() {

					@Override
					public void onResults(SearchPerformer performer,
							final Object obj) {
						// The dialog is dismissed only when the reply is a DepartmentList.
						if (obj instanceof DepartmentList) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissDialog();
									DepartmentList deptList = (DepartmentList) obj;
									setupCurrentData(deptList.datas.deptDatas,
											deptList.datas.userDatas);
								}
							});

						}
					}

					@Override
					public void onFinished(long token) {

					}

					@Override
					public void onErrored() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showErrorNetWork();
							}
						});
					}
				});
	}

	/**
	 * 为ListView填充数据
	 */
	private List<People> filledData(List<People> users) {
		// Sets the sort letter on each People object in place and returns a new list holding the
		// same objects in input order. The letter is the uppercased first character of the name's
		// pinyin when it is A to Z, otherwise "#". For example, pinyin "zhang" gives "Z".
		List<People> mSortList = new ArrayList<People>();

		for (People p : users) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(p.userName);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				p.setSortLetters(sortString.toUpperCase());
			} else {
				p.setSortLetters("#");
			}

			mSortList.add(p);
		}
		return mSortList;
	}
}
