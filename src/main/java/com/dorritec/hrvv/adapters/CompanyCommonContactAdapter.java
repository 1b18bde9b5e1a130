/*
 * Backs a ListView with a caller-supplied list of CommonContact entries, inflating one row per
 * visible slot and filling its title and number text views. Rows are recycled through a holder
 * stored in the view's tag, so the child lookups happen once per inflated row.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.CommonContact;

import java.util.List;

/**
 * Common company phone numbers: title and number per row.
 */
public class CompanyCommonContactAdapter extends BaseAdapter {

    private Context context;
    private List<CommonContact> contacts;

    public CompanyCommonContactAdapter(Context context, List<CommonContact> contacts) {
        this.context = context;
        // The list is held by reference, not copied. A null list yields an empty adapter through
        // getCount.
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never asks for an item or a row.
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
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available. The holder is built once here and
        // saved as the tag, so a recycled row takes the else branch and skips the findViewById
        // calls.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.row_common_contact, null);
            viewHolder = new ViewHolder();
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.row_common_contact_title);
            viewHolder.textNumber = (TextView) convertView.findViewById(R.id.row_common_contact_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every call, including for recycled rows, so text from a previous
        // contact never remains.
        CommonContact contact = contacts.get(position);
        viewHolder.textTitle.setText(contact.title);
        viewHolder.textNumber.setText(contact.number);
        return convertView;
    }

    private static class ViewHolder {
        private TextView textTitle;
        private TextView textNumber;
    }
}
