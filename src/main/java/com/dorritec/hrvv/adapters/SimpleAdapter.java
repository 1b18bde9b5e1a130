/*
 * Shows a caller-supplied list of MenuItem entries as single text rows. The inflated layout's root
 * is itself the TextView and is reused directly as the recycled row.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.MenuItem;

import java.util.List;

/**
 * One text row per MenuItem label, for ShowListDialog.
 */
public class SimpleAdapter extends BaseAdapter {

    private Context context;
    private List<MenuItem> items;

    public SimpleAdapter(Context context, List<MenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            // The cast requires the root of item_dialog to be a TextView; any other root throws
            // ClassCastException here.
            textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_dialog, parent, false);
        } else {
            textView = (TextView) convertView;
        }
        textView.setText(items.get(position).label);
        return textView;
    }
}
