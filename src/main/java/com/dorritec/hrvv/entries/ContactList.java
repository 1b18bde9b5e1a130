/*
 * Contact response with three lists: datas, top contacts and group contacts.
 */
package com.dorritec.hrvv.entries;

import java.util.List;

/**联系人列表*/
public class ContactList extends Result{
	public List<Contact> datas;
	public List<Contact> topcontacts;
	public List<Contact> contacts; // for contact group
}
