/*
 * Lists help entries by title and filters them in place. performFiltering builds searchList from
 * mList and sets isOriginal. getCount, getItem and getExView all read whichever list isOriginal
 * selects, so the flag and the list must change together before notifyDataSetChanged.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.Info;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends AdapterBase<Info.InfoDataDetail> {

    /**
     * Replaced as a whole on each search that finds matches, so anyone holding the old list does
     * not see later results.
     */
    public List<Info.InfoDataDetail> searchList = new ArrayList<Info.InfoDataDetail>();

    private boolean isOriginal = true;

    public HelpAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return isOriginal ? mList.size() : searchList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position > mList.size() - 1) {
            return null;
        } else {
            return isOriginal ? mList.get(position) : searchList.get(position);
        }
    }


    @Override
    protected View getExView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_item_help, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textName = (TextView) convertView.findViewById(R.id.view_item_help_text_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Info.InfoDataDetail info = isOriginal ? mList.get(position) : searchList.get(position);
        viewHolder.textName.setText(info.title);

        return convertView;
    }

    static class ViewHolder {

        public TextView textName;
    }

    @Override
    public void performFiltering(CharSequence prefix) {
        isOriginal = true;
        ArrayList<Info.InfoDataDetail> newValues = new ArrayList<Info.InfoDataDetail>();
        ArrayList<Info.InfoDataDetail> startNewValues = new ArrayList<Info.InfoDataDetail>();
        // A null or empty query shows the full list again and empties the results.
        if (prefix == null || prefix.length() == 0) {
            // 表示已清除搜索;
            searchList.clear();
            notifyDataSetChanged();
        } else {
            String prefixString = prefix.toString().toLowerCase();
            // Counts and reads titles from a copy, while the matches are taken from mList at the
            // same index.
            final ArrayList<Info.InfoDataDetail> values = new ArrayList<Info.InfoDataDetail>(mList);
            final int count = values.size();
            for (int i = 0; i < count; i++) {
                String name = values.get(i).title;
                name = name.toLowerCase();
                // Matching is a case-insensitive substring test on the title. The contains check
                // keeps an entry already in newValues from being added twice.
                if (name != null && name.toLowerCase().contains(prefixString) && !newValues.contains(mList.get(i))) { // 先添加全部以查询内容开头的元素;
                    if (name.toLowerCase().startsWith(prefixString)) {
                        startNewValues.add(mList.get(i));
                    } else {
                        newValues.add(mList.get(i));
                    }
                }
            }
            // Prefix matches go ahead of the other matches, each group keeping list order. For
            // example, query "pa" over "Leave pass", "Pay", "Part time" gives "Pay", "Part time",
            // "Leave pass".
            newValues.addAll(0, startNewValues);
            if (newValues.size() > 0) {
                isOriginal = false;
                searchList = newValues;
                notifyDataSetChanged();
            } else if (searchList.size() == mList.size()) {
                isOriginal = true;
            } else {
                isOriginal = false;
                searchList.clear();
                notifyDataSetChanged();
            }
        }
    }
}
