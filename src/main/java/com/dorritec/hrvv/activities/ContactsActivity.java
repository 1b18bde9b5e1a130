/*
 * Shows the companies linked to the signed-in user and a list of people, and leads to department,
 * search and per-person screens. setupData asks LocalSearchEngine to run a GetFansSearchPerformer
 * with the stored login. The Company result reaches the listener from setupListener, which starts
 * a ContactsSearchPerformer, reads PeopleManager and fills both lists on the UI thread. A
 * "hrvv.action.fans.change" broadcast only sets the refresh flag, and the reload happens on the
 * next onResume.
 */
package com.dorritec.hrvv.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.CompanyContactAdapter;
import com.dorritec.hrvv.adapters.CompanyFanAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.ContactsSearchPerformer;
import com.dorritec.hrvv.engines.GetFansSearchPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.PeopleManager;
import com.dorritec.hrvv.entries.Company;
import com.dorritec.hrvv.entries.Fan;
import com.dorritec.hrvv.entries.GetContactParam;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.HrvvUtils;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.ShowPeopleInfoDialog;
import com.dorritec.hrvv.views.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsActivity extends AbstractActivity {

	private static final String TAG = "ContactsActivity";
	private CompanyFanAdapter companyAdapter;
	private ListView listCompanyView;
	private ListView listRecentView;
	private CompanyContactAdapter peopleAdapter;
	/**
	 * Set by the broadcast receiver and cleared in onResume, so several broadcasts while paused
	 * cause a single reload.
	 */
	private boolean refresh = false;
	private SearchManagerListener listener;

	private BroadcastReceiver mFansListChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.i(TAG, "refresh");
			refresh = true;
		}
	};

	public ContactsActivity() {
		super(R.layout.activity_contacts);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		companyAdapter = new CompanyFanAdapter(this);
		// listCompanyView must already have been assigned by initComponents when this runs, or
		// setAdapter throws a NullPointerException.
		listCompanyView.setAdapter(companyAdapter);
		registerReceiver(mFansListChangeReceiver, new IntentFilter("hrvv.action.fans.change"));
		// The progress dialog is shown only on this first load; the result is delivered to the
		// listener that onResume registers.
		setupData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refresh) {
			refresh = false;
			refresh();
		}

		// A new listener is registered on every resume and after every refresh; it replaces the
		// engine's last one, and the latest is let go in onDestroy.
		setupListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mFansListChangeReceiver);
		LocalSearchEngine.instance().unregisterListener(listener);
	}

	@Override
	protected void initComponents() {
		TitleView titleView = findView(R.id.activity_contacts_title);
		titleView.setOnTitleRightImgActionListener(R.drawable.button_search_selector, new TitleView.OnTitleRrightActionListener() {

			@Override
			public void onAction() {
				loadSearchUI();
			}
		});

		listCompanyView = findView(R.id.activity_contacts_list_company);
		listRecentView = findView(R.id.activity_contacts_list_recent_people);

		listCompanyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Fan fan = companyAdapter.getItem(position);
				loadDevelopmentUI(fan);
			}
		});

		listRecentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// peopleAdapter stays null until the first Company result, which is also when this
				// list first gets rows to tap.
				People people = (People) peopleAdapter.getItem(position);
				showPeopleDialog(people);
			}
		});
	}

	private void loadSearchUI() {
		Intent i = new Intent(this, ContactSearchActivity.class);
		startActivity(i);
	}

	private void showPeopleDialog(final People people) {
		ShowPeopleInfoDialog dialog = new ShowPeopleInfoDialog();
		dialog.setMessage(people.userName);
		dialog.setOnActionListener(new ShowPeopleInfoDialog.OnActionListener() {

			public void onUesrInfo(ShowPeopleInfoDialog dialog) {
				HrvvUtils.showUserInfoUI(ContactsActivity.this, people);
			}

			public void onEmail(ShowPeopleInfoDialog dialog) {
				HrvvUtils.sendMail(ContactsActivity.this, people);
			}

			public void onDialPhone(ShowPeopleInfoDialog dialog) {
				HrvvUtils.dialPhone(ContactsActivity.this, people,getSupportFragmentManager());
			}
		});
		dialog.show(getSupportFragmentManager());
	}

	private void loadDevelopmentUI(Fan fan) {
		// The company nickname is stored as the department header title before DepartmentActivity
		// starts, and is also sent as departmentName in GetContactParam together with the company
		// id.
		ConfigurationManager.instance().setString("hrvv.prefs.contact.header.title", fan.getCompanyNickname());
		Intent i = new Intent(this, DepartmentActivity.class);
		GetContactParam param = new GetContactParam();
		param.companyId = fan.getCompanyId();
		param.departmentName = fan.getCompanyNickname();
		i.putExtra("hrvv.intent.contact.to.department", param);
		startActivity(i);
		overridePendingTransition(R.anim.push_left_in, 0);
	}

	private void refresh() {
		// Clearing first empties the company list until the new result arrives; if the network is
		// down, setupData only shows a toast and the list stays empty.
		if (companyAdapter != null) {
			companyAdapter.clear();
		}

		setupData(false);
		setupListener();
	}

	private void setupListener() {
		// The new listener is stored in the field as it is registered, so the one registered last
		// is the one unregistered in onDestroy.
		LocalSearchEngine.instance().registerListener(listener = new SearchManagerListener() {

			public void onResults(SearchPerformer performer, Object result) {
				// Only Company results are handled; any other result type is ignored.
				if (result instanceof Company) {
					// fans is read on the callback's thread and handed to the UI thread; the same
					// login map also goes to ContactsSearchPerformer together with the stored
					// username.
					final List<Fan> fans = ((Company) result).datas;
					// keeps the offline directory of these companies (ContactsProvider) for the offline search
					LocalSearchEngine.instance().performSearch(new ContactsSearchPerformer(JsonUtils.toJson(setupGetFansParams()),
							ConfigurationManager.instance().getString("hrvv.prefs.username")));
					// PeopleManager's list is read here too, and the list adapters are only
					// touched inside runOnUiThread.
					final List<People> peoples = PeopleManager.instance().getAllPeoples();
					runOnUiThread(new Runnable() {

						public void run() {
							// A null fans list leaves the company list as it was, and a null
							// peoples list leaves the recent list as it was.
							dismissDialog();
							if (fans != null) {
								companyAdapter.setupData(filterData(fans));
								UIUtils.setListViewHeightBasedOnChildren(listCompanyView);
							}
							if (peoples != null) {
								peopleAdapter = new CompanyContactAdapter(ContactsActivity.this, null, peoples);
								listRecentView.setAdapter(peopleAdapter);
								UIUtils.setListViewHeightBasedOnChildren(listRecentView);
							}
						}
					});
				}
			}

			public void onErrored() {
				runOnUiThread(new Runnable() {

					public void run() {
						// The error is shown through runOnUiThread, as the list updates above are.
						showErrorNetWork();
					}
				});
			}

			public void onFinished(long token) {
			}

		});
	}

	private List<Fan> filterData(List<Fan> fans) {
		List<Fan> newFans = new ArrayList<Fan>();

		if (fans != null) {
			for (Fan fan : fans) {
				// Only fans with usingStatus 1 are kept, in their original order; for statuses [1,
				// 0, 1] two fans remain, and a null list gives an empty one.
				if (fan.getUsingStatus() == 1) {
					newFans.add(fan);
				}
			}
		}

		return newFans;
	}

	private void setupData(boolean showDialog) {
		// Without a data connection no search runs and only a toast is shown.
		if (NetworkManager.instance().isDataUp()) {
			if (showDialog) {
				// dialog is an inherited field; dismissDialog is called when the Company result
				// arrives.
				dialog = HrvvProgressDialog.create(this, false);
				dialog.show();
			}
			LocalSearchEngine.instance().performSearch(
					new GetFansSearchPerformer(JsonUtils.toJson(setupGetFansParams())));
		} else {
			UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
		}
	}

	private Map<String, String> setupGetFansParams() {
		// Both performers receive this map as JSON, with loginName and pwd taken from the stored
		// preferences.
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginName", ConfigurationManager.instance().getString("hrvv.prefs.username"));
		map.put("pwd", ConfigurationManager.instance().getString("hrvv.prefs.password"));
		return map;
	}
}
