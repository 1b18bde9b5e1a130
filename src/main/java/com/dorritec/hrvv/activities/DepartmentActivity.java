/*
 * Shows one level of a company's contact tree: sub-departments, members of the department, or
 * both, and opens another copy of itself for each department tapped. onCreate reads the
 * GetContactParam, the approval flag and the return class name from the launching intent and
 * builds the header. setupData then submits a GetDepartmentListPerformer to LocalSearchEngine, and
 * the listener registered in onResume passes the DepartmentList to setupCurrentData, which picks
 * one of three layouts. When only departments come back, loadCommonContact asks ContactManager for
 * common contacts and shows them above the departments, or falls back to the plain department
 * list.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.CompanyCommonContactAdapter;
import com.dorritec.hrvv.adapters.CompanyContactAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.GetDepartmentListPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.CommonContact;
import com.dorritec.hrvv.entries.Department;
import com.dorritec.hrvv.entries.DepartmentList;
import com.dorritec.hrvv.entries.GetContactParam;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.http.ContactManager;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.param.GetCommonContactParam;
import com.dorritec.hrvv.result.GetCommonContactResult;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.HrvvUtils;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.CharacterParser;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.PinyinComparator;
import com.dorritec.hrvv.views.SideBar;
import com.dorritec.hrvv.views.TitleView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepartmentActivity extends AbstractActivity {
	public TitleView titleView;
	private TextView headerView;
	/**
	 * Both of these lists sit stacked inside scrollView: the first holds departments or common
	 * contacts, the second holds people or departments, depending on which path filled them.
	 */
	private ListView listDepartmentView;
	private ListView listDepartmentPeopleView;
	/**
	 * When true, tapping a person hands that person back to the calling screen instead of opening
	 * their profile; the flag is forwarded to every child department screen and to search.
	 */
	public boolean isApproval;
	public String className;
	/**
	 * Company, department id and names from the intent; its companyId is copied into each child
	 * screen's param and into the common-contact request.
	 */
	public GetContactParam param;
	public ScrollView scrollView;
	private TextView textDepartment;
	private TextView textPeople;
	/**
	 * Standalone full-height department list, used when there are departments but no people or
	 * common contacts.
	 */
	private ListView listDepartment;
	/**
	 * Alphabetical people list inside layoutPeople, indexed by sideBar.
	 */
	private ListView listPeople;
	private FrameLayout layoutPeople;
	private SideBar sideBar;
	private TextView letterDialog;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	public DepartmentActivity() {
		super(R.layout.activity_department);
	}

	@Override
	protected void initComponents() {
		titleView = findView(R.id.activity_department_title);
		titleView.setOnTitleRightImgActionListener(
				R.drawable.button_search_selector,
				new TitleView.OnTitleRrightActionListener() {

					@Override
					public void onAction() {
						loadSearchUI();
					}
				});
		scrollView = findView(R.id.activity_department_scroll_list);
		textDepartment = findView(R.id.activity_department_text_department);
		textPeople = findView(R.id.activity_department_text_people);
		headerView = findView(R.id.view_contact_header_text_title);
		listDepartmentView = findView(R.id.activity_department_list_department);
		listDepartmentPeopleView = findView(R.id.activity_department_list_department_people);
		listDepartment = findView(R.id.activity_department_list);
		listPeople = findView(R.id.activity_department_list_people);
		sideBar = findView(R.id.activity_department_sidebar);
		letterDialog = findView(R.id.activity_department_dialog);
		sideBar.setTextView(letterDialog);
		layoutPeople = findView(R.id.activity_department_layout_people);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				PeopleSortAdapter adapter = (PeopleSortAdapter) listPeople
						.getAdapter();
				// getPositionForSection gives -1 when no person's sort letter matches, and the
				// list then stays where it is; the cast relies on setupCurrentData having set a
				// PeopleSortAdapter, which only its people-only branch does.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listPeople.setSelection(position);
				}

			}
		});

		// 设置单击事件
		listDepartmentView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// This list holds departments (from setupCurrentData) or common contacts
						// (from loadCommonContact), so the item's type decides between opening the
						// department and dialing the contact's number.
						Object object = listDepartmentView
								.getItemAtPosition(position);
						if (object instanceof Department) {
							loadUI((Department) object);
						} else {
							CommonContact commonContact = (CommonContact) object;
							HrvvUtils.dialPhone(DepartmentActivity.this,
									commonContact.number);
						}
					}
				});
		// 设置单击事件
		listDepartment
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only department adapters are ever set on this list, so the cast holds.
						Object object = listDepartment
								.getItemAtPosition(position);
						loadUI((Department) object);
					}
				});
		// 设置单击事件
		listDepartmentPeopleView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Holds people when setupCurrentData fills it, but departments when
						// loadCommonContact shows common contacts above them.
						Object object = listDepartmentPeopleView
								.getItemAtPosition(position);
						if (object instanceof People) {
							final People people = (People) object;
							onPeopleClicked(people);
						}
						else {
							loadUI((Department) object);
						}
					}
				});
		// 设置单击事件
		listPeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				PeopleSortAdapter adapter = (PeopleSortAdapter) listPeople
						.getAdapter();
				// Uses the adapter's item because the adapter holds the sorted copy, whose order
				// differs from the server's userDatas.
				final People people = (People) adapter.getItem(position);
				onPeopleClicked(people);
			}
		});
	}

	/**
	 * Opens contact search with the same approval settings, so a person picked there can be
	 * returned the same way.
	 */
	private void loadSearchUI() {
		Intent intent = new Intent(this, ContactSearchActivity.class);
		intent.putExtra("hrvv.intent.approval.to.contact", isApproval);
		intent.putExtra("hrvv.intent.approval.to.contact.class.name",
				className);
		startActivity(intent);
	}

	/**
	 * In approval mode the person is posted on EventBus and the return screen is started with
	 * CLEAR_TOP, which removes activities stacked above it if it is already in the task; finish
	 * also closes this screen.
	 */
	private void onPeopleClicked(final People people) {
		if (!isApproval) {
			Intent intent = new Intent(this, UserInfoActivity.class);
			intent.putExtra("hrvv.intent.contact.to.user.info", people);
			startActivity(intent);
		} else {
			EventBus.getDefault().post(people);
			Intent intent = new Intent();
			intent.setClassName(DepartmentActivity.this, getPackageName()
					+ className == null ? "ApprovalActivity" : className);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Opens a new DepartmentActivity one level down; only companyId is carried from this.param,
	 * with the department id and names taken from the tapped item.
	 */
	protected void loadUI(final Department department) {
		Intent intent = new Intent(this, DepartmentActivity.class);
		GetContactParam param = new GetContactParam();
		param.companyId = this.param.companyId;
		param.deptId = department.deptId;
		param.departmentName = department.deptName;
		param.deptRemarkName = department.deptRemarkName;
		intent.putExtra("hrvv.intent.contact.to.department", param);
		intent.putExtra("hrvv.intent.approval.to.contact", isApproval);
		intent.putExtra("hrvv.intent.approval.to.contact.class.name",
				className);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The department param must be in the intent, since its departmentName is read right away.
		isApproval = getIntent().getBooleanExtra(
				"hrvv.intent.approval.to.contact", false);
		className = getIntent().getStringExtra(
				"hrvv.intent.approval.to.contact.class.name");
		param = (GetContactParam) getIntent().getSerializableExtra(
				"hrvv.intent.contact.to.department");
		titleView.setTitleText(param.departmentName);
		String title = ConfigurationManager.instance().getString(
				"hrvv.prefs.contact.header.title");
		// Example: header title "Head Office" with remark "Sales" gives "Head Office->Sales";
		// without a remark the title is used alone.
		String remarkSuffix = !StringUtils
				.isNullOrEmpty(param.deptRemarkName) ? ("->" + param.deptRemarkName)
				: "";
		title += remarkSuffix;
		SpannableString ss = new SpannableString(title);
		if (title.contains(">")) {
			int start = 0;
			// end stops before the "-" of the last "->": for "Head Office->Sales" lastIndexOf(">")
			// is 12, so end is 11 and the colour and bold spans cover "Head Office" only.
			int end = title.lastIndexOf(">") - 1;
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.app_text_color)), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new StyleSpan(Typeface.BOLD), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		headerView.setText(ss);

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		setupData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new listener is registered on every resume; results are moved onto the UI thread
		// before any view is touched.
		setupListener();
	}

	private void setupListener() {
		LocalSearchEngine.instance().registerListener(
				new SearchManagerListener() {
					@Override
					public void onResults(final SearchPerformer performer,
							final Object obj) {
						// Only DepartmentList results are handled here; any other result object is
						// ignored, and the progress dialog from setupData is closed before the
						// lists are filled.
						if (obj instanceof DepartmentList) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissDialog();
									DepartmentList dl = (DepartmentList) obj;
									setupCurrentData(dl.datas.deptDatas,
											dl.datas.userDatas);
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
	 * Second request made only when a department has sub-departments but no people; its companyId
	 * is sent as text through string concatenation.
	 */
	private void loadCommonContact(final List<Department> deptDatas) {
		GetCommonContactParam param = new GetCommonContactParam();
		param.companyId = "" + this.param.companyId;
		ContactManager.getCommonContact(param,
				new ContentListener<GetCommonContactResult>() {

					@Override
					public void onSuccess(GetCommonContactResult content) {
						dismissDialog();
						// A missing or empty contact list counts the same as a failure: only the
						// plain department list is shown.
						if (content.datas == null
								|| content.datas.contactDatas == null
								|| content.datas.contactDatas.size() <= 0) {
							showDepartmentList(deptDatas);
						} else {
							// The section headers are relabelled so the top list reads as common
							// contacts and the lower list as departments.
							textDepartment.setText(getString(R.string.common_contact));
							textPeople.setText(getString(R.string.contact_department));
							scrollView.setVisibility(View.VISIBLE);
							listDepartment.setVisibility(View.GONE);
							layoutPeople.setVisibility(View.GONE);
							CompanyCommonContactAdapter commonContactAdapter = new CompanyCommonContactAdapter(
									DepartmentActivity.this,
									content.datas.contactDatas);
							listDepartmentView.setAdapter(commonContactAdapter);
							UIUtils.setListViewHeightBasedOnChildren(listDepartmentView);
							CompanyContactAdapter departmentAdapter = new CompanyContactAdapter(
									DepartmentActivity.this, deptDatas, null);
							listDepartmentPeopleView
									.setAdapter(departmentAdapter);
							UIUtils.setListViewHeightBasedOnChildren(listDepartmentPeopleView);
						}
					}

					@Override
					public void onError(Throwable error, String content) {
						dismissDialog();
						showDepartmentList(deptDatas);
					}
				});
	}

	private void showDepartmentList(List<Department> deptDatas) {
		// Hides the scroll view and the people layout so only the standalone department list is
		// visible.
		scrollView.setVisibility(View.GONE);
		listDepartment.setVisibility(View.VISIBLE);
		layoutPeople.setVisibility(View.GONE);
		CompanyContactAdapter departmentAdapter = new CompanyContactAdapter(
				DepartmentActivity.this, deptDatas, null);
		listDepartment.setAdapter(departmentAdapter);
	}

	/**
	 * Chooses the layout from what came back. Example: 3 departments and 5 people fill the two
	 * stacked lists; 3 departments and no people go on to loadCommonContact; no departments shows
	 * the people layout, sorted with the side bar, or an empty one with the side bar hidden.
	 */
	private void setupCurrentData(List<Department> deptDatas,
			List<People> userDatas) {
		if (deptDatas != null && deptDatas.size() > 0 && userDatas != null
				&& userDatas.size() > 0) {
			scrollView.setVisibility(View.VISIBLE);
			listDepartment.setVisibility(View.GONE);
			layoutPeople.setVisibility(View.GONE);
			CompanyContactAdapter departmentAdapter = new CompanyContactAdapter(
					this, deptDatas, null);
			listDepartmentView.setAdapter(departmentAdapter);
			UIUtils.setListViewHeightBasedOnChildren(listDepartmentView);
			CompanyContactAdapter departmentPeopleAdapter = new CompanyContactAdapter(
					this, null, userDatas);
			listDepartmentPeopleView.setAdapter(departmentPeopleAdapter);
			UIUtils.setListViewHeightBasedOnChildren(listDepartmentPeopleView);
		} else if (deptDatas != null && deptDatas.size() > 0) {
			scrollView.setVisibility(View.GONE);
			// The standalone list is made visible before the common-contact reply arrives;
			// loadCommonContact then keeps it or swaps in the scroll view.
			listDepartment.setVisibility(View.VISIBLE);
			layoutPeople.setVisibility(View.GONE);
			loadCommonContact(deptDatas);
		} else {
			scrollView.setVisibility(View.GONE);
			listDepartment.setVisibility(View.GONE);
			layoutPeople.setVisibility(View.VISIBLE);
			if (userDatas != null && userDatas.size() > 0) {
				sideBar.setVisibility(View.VISIBLE);
				// 根据a-z进行排序源数据
				List<People> peoples = filledData(userDatas);
				Collections.sort(peoples, pinyinComparator);
				PeopleSortAdapter peopleAdapter = new PeopleSortAdapter(this,
						peoples);
				listPeople.setAdapter(peopleAdapter);
			} else {
				sideBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void setupData() {
		// Without a data connection only a toast is shown; no request is made and every list stays
		// empty.
		if (NetworkManager.instance().isDataUp()) {
			dialog = HrvvProgressDialog.create(this, false);
			dialog.show();
			LocalSearchEngine.instance().performSearch(
					new GetDepartmentListPerformer(JsonUtils
							.toJson(setupParams())));
		} else {
			UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
		}
	}

	/**
	 * loginId and companyId are turned into text by concatenation; deptId is put in as is, then
	 * the map is sent as JSON to the performer.
	 */
	private Map<String, String> setupParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginId", "" + param.loginId);
		map.put("companyId", "" + param.companyId);
		map.put("deptId", param.deptId);
		return map;
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param peoples
	 * @return
	 */
	private List<People> filledData(List<People> peoples) {
		List<People> mSortList = new ArrayList<People>();

		for (People p : peoples) {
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
