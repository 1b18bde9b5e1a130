/*
 * Shows the offline contact directory as an expandable tree filtered by the search query, and
 * offers details, mail and dialing for user entries. onCreateView loads every contact from
 * ProviderManager and gives the adapter the full list plus a copy that holds the visible rows, and
 * adapter.searchFilter reports whether a department matched. ContactAdapter is handed mHandler,
 * and each message it receives either shows the nothing-found tip or tells the host code 0.
 * Tapping a user opens a dialog, while tapping a company or department expands or collapses it by
 * editing the visible list in place.
 */
package com.dorritec.hrvv.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.ContactAdapter;
import com.dorritec.hrvv.adapters.SimpleAdapter;
import com.dorritec.hrvv.core.ProviderManager;
import com.dorritec.hrvv.entries.Contact;
import com.dorritec.hrvv.entries.MenuItem;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.ShowListDialog;
import com.dorritec.hrvv.views.ShowUserInfoDialog;

import java.util.ArrayList;
import java.util.List;

public class ContactsSearchResultDeptFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "ContactsActivity";
	private ContactAdapter adapter;
	private ListView listView;
	private TextView vNothingTipsTv;
	/**
	 * Set from searchFilter's result in onCreateView and read by mHandler.
	 */
	private boolean isHasDeptByKeyword;
	private onSearchHasResultListener mSearchListener;

	/**
	 * The host activity must implement this listener to be told when a search has results.
	 */
	public interface onSearchHasResultListener {
		/**
		 * @param result
		 *            0: department search has results, 1: user search has results
		 */
		public void onHasResult(int result);
	}

	/**
	 * Bound to the looper of the thread that creates the fragment; a message queued during
	 * searchFilter is handled only after onCreateView returns, when isHasDeptByKeyword is already
	 * set.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isHasDeptByKeyword) {
				vNothingTipsTv.setVisibility(View.VISIBLE);
			} else {
				mSearchListener.onHasResult(0);
			}
		};
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mSearchListener = (onSearchHasResultListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement " + onSearchHasResultListener.class.getSimpleName());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_contacts_search_result, container, false);
		// initComponents must run first, since it creates the adapter used two lines below.
		initComponents(parentView);
		// search department
		String query = getActivity().getIntent().getStringExtra("hrvv.action.contacts.to.search");
		// the offline directory that the contacts tab keeps (GetContact)
		List<Contact> contacts = ProviderManager.instance().queryAllContacts();
		// The copy holds the same Contact objects as contacts, so expanding or collapsing a node
		// changes state that both lists see.
		setContactsAdapter(new ArrayList<Contact>(contacts), contacts);
		isHasDeptByKeyword = adapter.searchFilter(query);
		return parentView;
	}

	private void setContactsAdapter(List<Contact> topcontacts, List<Contact> contacts) {
		adapter.setContactsToSearch(contacts, topcontacts);
	}

	protected void initComponents(View parentView) {
		listView = (ListView) parentView.findViewById(R.id.activity_contactsSearchResult_list_tree);
		listView.setOnItemClickListener(this);
		adapter = new ContactAdapter(getActivity(),mHandler);
		listView.setAdapter(adapter);
		vNothingTipsTv = (TextView) parentView.findViewById(R.id.searchResult_textView_deptNothing);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Contact contact = (Contact) adapter.getItem(position);

		List<Contact> topcontacts = adapter.getTopcontacts();
		List<Contact> contacts = adapter.getContacts();

		// Only a user without children opens the dialog; every other row toggles between expanded
		// and collapsed.
		if (!contact.hasChildren && "user".equalsIgnoreCase(contact.type)) {
			showUserDialog(contact);
		}
		// 点击公司或部门
		else if (contact.isExpanded) {
			contact.isExpanded = false;
			List<Contact> delContacts = new ArrayList<Contact>();
			// Collapse removes the rows right after the tapped one while their level is deeper;
			// for levels [0, 1, 2, 2, 1] and a tap at position 1, positions 2 and 3 go and the
			// scan stops at position 4.
			for (int i = position + 1; i < topcontacts.size(); i++) {
				if (contact.level < topcontacts.get(i).level) {
					delContacts.add(topcontacts.get(i));
				} else {
					break;
				}
			}
			topcontacts.removeAll(delContacts);
			adapter.notifyDataSetChanged();
		} else {
			contact.isExpanded = true;
			int i = 1;
			// Expand inserts each contact whose parentId equals the tapped id right after it, in
			// the order of the full list, each shown collapsed; parentId must be non-null for
			// every contact scanned.
			for (Contact c : contacts) {
				if (c.parentId.equals(contact.id)) {
					c.isExpanded = false;
					topcontacts.add(position + i++, c);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void showUserDialog(final Contact contact) {
		ShowUserInfoDialog dialog = new ShowUserInfoDialog();
		// The dialog shows the contact's value and position fields; its three actions call the
		// helpers below.
		dialog.setMessage(contact.value, contact.position);
		dialog.setOnActionListener(new ShowUserInfoDialog.OnActionListener() {

			public void onUesrInfo(ShowUserInfoDialog dialog) {
				showUserInfoUI(contact);
			}

			public void onEmail(ShowUserInfoDialog dialog) {
				sendMail(contact.mail);
			}

			public void onDialPhone(ShowUserInfoDialog dialog) {
				dialPhone(contact);
			}
		});
		dialog.show(getActivity().getSupportFragmentManager());
	}

	protected void showUserInfoUI(Contact contact) {
		Intent i = new Intent(getActivity(), UserActivity.class);
		i.putExtra("hrvv.action.contacts.to.user", contact);
		startActivity(i);
	}

	protected void dialPhone(Contact contact) {
		List<String> texts = new ArrayList<String>();
		// Telephone comes before cellphone, and null or empty numbers are skipped, so the dialog
		// lists zero to two entries.
		if (!StringUtils.isNullOrEmpty(contact.telephone)) {
			texts.add(contact.telephone);
		}
		if (!StringUtils.isNullOrEmpty(contact.cellphone)) {
			texts.add(contact.cellphone);
		}

		if (texts != null && texts.size() > 0) {
			dialPhoneDialog(texts, contact.value);
		} else {
			UIUtils.showShortMessage(getActivity(), R.string.contacts_no_phone);
		}
	}

	private void dialPhoneDialog(final List<String> texts, String name) {
		ShowListDialog dialog = new ShowListDialog();
		List<MenuItem> items = new ArrayList<MenuItem>();
		for (String text : texts) {
			// Items keep the order of texts, so the tapped position picks the matching number.
			MenuItem item = new MenuItem();
			item.label = text;
			items.add(item);
		}
		dialog.setTitle(name);

		SimpleAdapter adapter = new SimpleAdapter(getActivity(), items);
		dialog.setAdapter(adapter);
		dialog.setOnListItemClickListener(new ShowListDialog.OnListItemClickListener() {

			public void onItemClick(int position) {
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call.
				Uri uri = Uri.parse("tel:" + texts.get(position));
				Intent i = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(i);
			}
		});
		dialog.show(getActivity().getSupportFragmentManager());
	}

	protected void sendMail(String mail) {
		if (!StringUtils.isNullOrEmpty(mail)) {
			try {
				Intent data = new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:" + mail));
				// If no app handles mailto, startActivity throws and the contacts_no_customer_mail
				// toast is shown instead.
				startActivity(data);
			} catch (Throwable e) {
				UIUtils.showShortMessage(getActivity(), R.string.contacts_no_customer_mail);
				Logger.e(TAG, "Error to sendmail", e);
			}
		} else {
			UIUtils.showShortMessage(getActivity(), R.string.contacts_no_mail);
		}
	}

	private void jumpToCompanyMainPage() {
		Intent intent = new Intent(getActivity(), CompanyListSelectActivity.class);
		intent.putExtra("contactToCompanyList", true);
		// Opens the company list with the contactToCompanyList flag set, expecting a result under
		// request code 1.
		startActivityForResult(intent, 1);
	}

}
