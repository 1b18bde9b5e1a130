/*
 * Fetches a company's contact tree over POST, copies the raw reply to a per-company file, stores
 * the flattened contacts through ProviderManager and returns them in a ContactList. searchPage
 * drives this and parses the same JSON text twice with getAllContacts, once for every node and
 * once for the top level only.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.core.ProviderManager;
import com.dorritec.hrvv.entries.Contact;
import com.dorritec.hrvv.entries.ContactList;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.FileUtils;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsSearchPerformer extends WebSearchPerformer {
	/**
	 * Start of the file name the raw reply is copied to, followed by CONTACT_TEMP_FILE_SUFFIX.
	 */
	private String companyName;

	public ContactsSearchPerformer(String url, String companyName) {
		super(0L, url, Type.TYPE_POST);
		this.companyName = companyName;
	}

	@Override
	protected String getUrl(String paramUrl) {
		return "http://hr.example:7070/V0102/GetContact/2J.do" + paramUrl;
	}

	public final static String CONTACT_TEMP_FILE_SUFFIX = "_tmpnew.json";
	private final static String TAG = "ContactsSearchPerformer";

	/**
	 * Only a reply with code 0 is copied, stored and flattened; any other code returns the parsed
	 * ContactList as is. Steps run as copy, full parse, insert, top-level parse, so a later
	 * failure keeps the earlier effects.
	 */
	@Override
	protected ContactList searchPage(String content) {
		ContactList contacts = JsonUtils.toObject(content, ContactList.class);
		try {
			if (contacts.code == 0) {
				FileUtils.copyJsonFile(content, companyName + CONTACT_TEMP_FILE_SUFFIX);
				List<Contact> allContacts = getAllContacts(content);
				ProviderManager.instance().insertContacts(allContacts);				
				contacts.topcontacts = getAllContacts(content,true);
				contacts.contacts = allContacts;
			}
		} catch (Exception e) {
			// Any exception, such as JSONException from a node without a childs array, ends in a
			// logged warning and a null result.
			Logger.w(TAG, "json convert error", e);
			return null;
		}
		return contacts;
	}

	public List<Contact> getAllContacts(String content) throws JSONException {
		return getAllContacts(content,false);
	}
	/**
	 * Flattens the tree with explicit stacks: each array is listed in full, every non-empty childs
	 * array is pushed with level plus one, and the most recently pushed array is read next. For
	 * datas [A{childs [A1,A2]}, B{childs [B1]}] the order is A, B, B1, A1, A2 with levels 0, 0, 1,
	 * 1, 1.
	 */
	public List<Contact> getAllContacts(String content,boolean onlyTopLevel) throws JSONException {
		
		JSONObject rootObj = new JSONObject(content);
		JSONArray array = rootObj.getJSONArray("datas");
		List<Contact> contacts = new ArrayList<Contact>();
		Stack<JSONArray> stack = new Stack<JSONArray>();
		Stack<Integer> levels = new Stack<Integer>();
		int i = 0;
		int level = 0;
		while (array != null && array.length() > 0) {
			for (i = 0; i < array.length(); i++) {
				Contact contact = new Contact();
				JSONObject obj = array.optJSONObject(i);
				// optString gives an empty string for an absent key; without attr, the contact
				// fields it would fill stay unset.
				contact.id = obj.optString("id");
				contact.parentId = obj.optString("parentId");
				contact.type = obj.optString("type");
				contact.value = obj.optString("value");
				JSONObject attrObj = obj.optJSONObject("attr");
				if (attrObj != null) {
					contact.mail = attrObj.optString("mail");
					contact.cellphone = attrObj.optString("cellphone");
					contact.telephone = attrObj.optString("telephone");
					contact.telephone1 = attrObj.optString("telephone1");
					contact.telephone2 = attrObj.optString("telephone2");
					contact.telephone3 = attrObj.optString("telephone3");
				}
				contact.level = level;
				JSONArray childs = obj.getJSONArray("childs");

				if (childs != null && childs.length() > 0) {
					contact.hasChildren = true;
					contacts.add(contact);
					stack.push(childs);
					levels.push(level + 1);

				} else {
					contact.hasChildren = false;
					contacts.add(contact);

				}

			}
			
			if(!stack.isEmpty()){
				array = stack.pop();
				level = levels.pop();
			}else{
				array = null;
			}
			
			// only the top level is collected in this mode
			if(onlyTopLevel){
				array = null;
			}

		}

		return contacts;
	}
}
