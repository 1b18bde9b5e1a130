package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a tree of contacts as a flat list; getCount, getItem and getView read topcontactsSearch
 * once searchFilter has run, otherwise topcontacts.
 */
public class ContactAdapter extends BaseAdapter {
	
	
	/** Holds the <code>Context</code> for which this <code>BaseAdapter</code> will be used */
	private Context				context;
    private List<Contact> contacts;
    private List<Contact> topcontacts;
    /**
     * Holds the filtered rows; it is rebuilt on every searchFilter call and nothing here switches
     * isSearch back to false.
     */
    private List<Contact> topcontactsSearch = new ArrayList<Contact>();
    private boolean isSearch = false;
    private boolean isSearchHasRootDept = false;

    private Handler mHandler;
    private int indention;
	
	public ContactAdapter(Context context, Handler handler) {
		super();
		this.context = context;
		contacts = new ArrayList<Contact>();
		topcontacts = new ArrayList<Contact>();
		indention = 1;
		mHandler = handler;
	}
	

	public List<Contact> getTopcontacts() {
		return isSearch ? topcontactsSearch : topcontacts;
	}


	public List<Contact> getContacts() {
		return contacts;
	}
	/**
	 * Sets the <code>List</code> of <code>Contact</code> objects to display within the <code>Adapter</code>.
	 * 
	 * @param contacts A <code>List</code> of <code>Contact</code> objects
	 * @param topcontacts A <code>List</code> of displayed <code>Contact</code> objects
	 */
	public void setContacts(List<Contact> contacts, List<Contact> topcontacts) {
		// The lists are held by reference, not copied, so later changes the caller makes show up
		// here.
		this.contacts = contacts;
		this.topcontacts = topcontacts;
		notifyDataSetChanged();
	}

	public void clear() {
		contacts.clear();
		topcontacts.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike setContacts this does not notify the list view, so the caller must refresh it or run
	 * searchFilter.
	 */
	public void setContactsToSearch(List<Contact> contacts, List<Contact> topcontacts){
		this.contacts = contacts;
		this.topcontacts = topcontacts;
	}

	/**
	 * Adds the <code>List</code> of <code>Contact</code> objects to be displayed within the <code>Adapter</code>.
	 * 
	 * @param contacts A <code>List</code> of <code>Contact</code> objects
	 * @param topcontacts A <code>List</code> of displayed <code>Contact</code> objects
	 */
	public void addContacts(List<Contact> contacts, List<Contact> topcontacts) {
		// Appends to the current lists, so after setContacts these calls also change the caller's
		// lists.
		this.contacts.addAll(contacts);
		this.topcontacts.addAll(topcontacts);
		
		notifyDataSetInvalidated();
	}

	/**
	 * Returns the number of items within the <code>Adapter</code>
	 * 
	 * @return The total number of items within the <code>Adapter</code>
	 */
	@Override
	public int getCount() {
		return isSearch ? topcontactsSearch.size() : topcontacts.size();
	}

	/**
	 * Returns the <code>Contact</code> at a specific location within the <code>List</code> held within the <code>Adapter</code>
	 * 
	 * @param position The position of the <code>Contact</code> to return
	 * 
	 * @return The <code>Contact</code> at a specific location within the <code>List</code> held within the <code>Adapter</code>
	 */
	@Override
	public Object getItem(int position) {
		
		if(isSearch){
			return topcontactsSearch.get(position);
		}else{
			return topcontacts.get(position);
		}
	}

	/**
	 * Returns the numeric identifier for a <code>Contact</code> within the <code>Adapter</code>
	 * 
	 * @param position The position of the <code>Contact</code> to return
	 * 
	 * @return The numeric identifier for a <code>Contact</code> within the <code>Adapter</code>
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * View for <code>Contact</code> that creates and configures the views within a current contact item
	 * 
	 * @param position The position of the item within the <code>Adapter</code>'s data set of the item whose view we want.
	 * @param convertView The old view to reuse, if possible. 
	 * @param parent The parent that this view will eventually be attached to
	 * 
	 * @return The view for a current contact item
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
				
		if(convertView==null){
			
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_contact_list_item, parent, false);
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.view_contact_list_item_image_icon);
		
			holder.textName = (TextView) convertView.findViewById(R.id.view_contact_list_item_text_name);
		
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Contact contact;
		if(isSearch){
		   contact = topcontactsSearch.get(position);
		}else{
		   contact = topcontacts.get(position);
		}
		int level = contact.level;
		// Left padding grows with depth: with indention 1, level 0 gets 1 px and level 3 gets 4
		// px.
		holder.imageIcon.setPadding(indention*(level+1), holder.imageIcon.getPaddingTop(), holder.imageIcon.getPaddingRight(), holder.imageIcon.getPaddingBottom());
		holder.textName.setText(contact.value);
		// Every branch sets both image and visibility, so a recycled row never keeps the previous
		// row's icon.
		if (contact.hasChildren && !contact.isExpanded){
			holder.imageIcon.setImageResource(R.drawable.close);
			holder.imageIcon.setVisibility(View.VISIBLE);
		}else if(contact.hasChildren && contact.isExpanded){
			holder.imageIcon.setImageResource(R.drawable.open);
			holder.imageIcon.setVisibility(View.VISIBLE);
		}else if(!contact.hasChildren){
			holder.imageIcon.setImageResource(R.drawable.close);
			// Leaf rows keep the icon's space but hide it, so names stay aligned with sibling
			// rows.
			holder.imageIcon.setVisibility(View.INVISIBLE);
		}
     
		return convertView;
	}
	
	public boolean searchFilter(String key){
		isSearch = true;
		boolean isHasResult = false;
		// Only rows already in topcontacts are searched, so collapsed children are never matched.
		topcontactsSearch.clear();
		for(Contact topContact : topcontacts){
			// The match ignores case and keeps only rows whose type is "dept"; a null key or value
			// throws.
			if(topContact.value.toUpperCase().contains(key.toUpperCase()) && topContact.type.equals("dept")){
				topcontactsSearch.add(topContact);
				isHasResult = true;
			}
		}
		notifyDataSetChanged();
		// Sends message 0 after every search, even when nothing matched.
		if(mHandler != null)mHandler.sendEmptyMessage(0);
		return isHasResult;
	}
	
	static class ViewHolder {

		ImageView imageIcon;
		
		TextView textName;
	}


}
