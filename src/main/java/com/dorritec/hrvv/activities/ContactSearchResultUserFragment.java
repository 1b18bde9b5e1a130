/*
 * Lists the contacts that match the query the host activity was started with, and opens a user's
 * detail screen when a row is tapped. onAttach binds the host as the result listener, and
 * onCreateView reads the query and runs the search at once. A non-empty result fills the list and
 * tells the host with code 1, while an empty or null result only reveals the nothing-found tip.
 */
package com.dorritec.hrvv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.ContactListAdapter;
import com.dorritec.hrvv.core.ProviderManager;
import com.dorritec.hrvv.entries.Contact;
import com.dorritec.hrvv.utils.Logger;

import java.util.List;

public class ContactSearchResultUserFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "ContactSearchActivity";
	private ListView listView;
	private ContactListAdapter adapter;
	private ContactsSearchResultDeptFragment.onSearchHasResultListener mSearchListener;
	private TextView vNothingTipsTv;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement the listener declared in ContactsSearchResultDeptFragment; a
			// failed cast is rethrown with the host's name, so searchContact can call
			// mSearchListener without a null check.
			mSearchListener = (ContactsSearchResultDeptFragment.onSearchHasResultListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement " + ContactsSearchResultDeptFragment.onSearchHasResultListener.class.getSimpleName());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.activity_contacts_search, container, false);
		String query = getActivity().getIntent().getStringExtra("hrvv.action.contacts.to.search");
		// Views are looked up before searching, since searchContact writes to listView and
		// vNothingTipsTv.
		initComponents(parentView);
		searchContact(query);
		return parentView;
	}

	protected void initComponents(View parentView) {
		// The layout's own search input is hidden; the query comes from the intent instead.
		parentView.findViewById(R.id.activity_contact_search_input).setVisibility(View.GONE);
		listView = (ListView) parentView.findViewById(R.id.activity_department_list_people);
		listView.setOnItemClickListener(this);
		vNothingTipsTv = (TextView) parentView.findViewById(R.id.searchResult_textView_userNothing);
	}

	public void searchContact(String query) {
		List<Contact> search = ProviderManager.instance().queryContact(query);

		if (search != null && search.size() > 0) {
			adapter = new ContactListAdapter(getActivity(), search);
			listView.setAdapter(adapter);
			mSearchListener.onHasResult(1);
		} else {
			vNothingTipsTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// adapter is only set when the search returned rows; any failure here is logged and
			// the tap is ignored.
			Contact contact = (Contact) adapter.getItem(position);
			showUserInfoUI(contact);
		} catch (Throwable e) {
			Logger.e(TAG, "Error to get item from adapter", e);
		}
	}

	protected void showUserInfoUI(Contact contact) {
		Intent i = new Intent(getActivity(), UserActivity.class);
		// The whole Contact goes to UserActivity as an extra under this key.
		i.putExtra("hrvv.action.contacts.to.user", contact);
		startActivity(i);
	}

}
