/*
 * Shows a caller-supplied list of Contact entries. Each row shows the contact's value as the name
 * and a second line joined from department and position. Rows are recycled through a holder kept
 * in the view tag, and the second line is removed from layout when both parts are missing.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.Contact;

import java.util.List;

/**
 * Flat list of found contacts: name, with department and position below.
 */
public class ContactListAdapter extends BaseAdapter {

    private Context context;
    private List<Contact> contacts;

    public ContactListAdapter(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_contact_user, parent, false);
            holder = new ViewHolder();
            holder.textName = (TextView) convertView.findViewById(R.id.row_contact_user_name);
            holder.textDept = (TextView) convertView.findViewById(R.id.row_contact_user_dept);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Contact contact = contacts.get(position);
        holder.textName.setText(contact.value);
        // Department "Sales" and position "Manager" give "Sales Manager". Position alone gives
        // "Manager", and neither gives an empty string.
        StringBuilder dept = new StringBuilder();
        if (contact.department != null && contact.department.length() > 0) {
            dept.append(contact.department);
        }
        if (contact.position != null && contact.position.length() > 0) {
            // The space is added only after an appended department, so the line never starts with
            // a space.
            if (dept.length() > 0) {
                dept.append(' ');
            }
            dept.append(contact.position);
        }
        holder.textDept.setText(dept);
        // GONE rather than INVISIBLE drops the empty line from layout, so such rows are shorter.
        // Visibility is set on every bind because a recycled row may still carry the previous
        // contact's state.
        holder.textDept.setVisibility(dept.length() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        TextView textName;
        TextView textDept;
    }
}
