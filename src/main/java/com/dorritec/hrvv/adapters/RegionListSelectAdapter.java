/*
 * Fills a list with region names from the inherited list, one text row with an arrow view each,
 * recycling rows through a holder kept in the view tag. One static flag decides whether every row
 * shows the arrow.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.RegionInfo;

/**
 * Region names; the arrow marks regions that open a further level and is hidden once
 * isHasNoChilds is set (county list).
 */
public class RegionListSelectAdapter extends AdapterBase<RegionInfo.Region> {

    /**
     * Static, so every instance of this adapter shares it, and it stays set until something resets
     * it. Rows bound afterwards read its current value.
     */
    public static boolean isHasNoChilds = false;

    public RegionListSelectAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_item_text_arrow, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textName = (TextView) convertView.findViewById(R.id.view_item_text_title);
            viewHolder.viewArrow = convertView.findViewById(R.id.view_item_text_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textName.setText(mList.get(position).getRegionName());
        // Set on each bind so that recycled rows follow the current flag.
        viewHolder.viewArrow.setVisibility(isHasNoChilds ? View.GONE : View.VISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView textName;
        View viewArrow;
    }
}
