/*
 * Backs a notice list that can show either the full item list held by the base adapter or a
 * filtered search result. The isOriginal flag decides which of the two lists getCount, getItem and
 * getExView read. performFiltering rebuilds the result list and sets that flag. Each row shows the
 * title and the formatted insert time, and the title color marks whether the notice has been read.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.Info;
import com.dorritec.hrvv.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends AdapterBase<Info.InfoDataDetail> {

    /**
     * Holds the latest search matches, with titles that start with the query placed ahead of
     * titles that only contain it. performFiltering may replace this list with a new one.
     */
    public List<Info.InfoDataDetail> searchList = new ArrayList<Info.InfoDataDetail>();
    /**
     * When true, rows come from mList; when false, they come from searchList, even if searchList
     * is empty.
     */
    private boolean isOriginal = true;
    
    static class ViewHolder {
        public TextView titleTv, timeTv;
    }
    
    public NoticeListAdapter(Context baseContext) {
        super(baseContext);
    }

    @Override
    public int getCount() {
        return isOriginal?mList.size():searchList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position > mList.size() - 1) {
            return null;
        }

        return isOriginal?mList.get(position):searchList.get(position);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        // Uses the view-holder pattern: a new row is inflated once and its two TextViews are
        // stored in the tag, so a recycled row skips findViewById.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_notice_list, null);
            viewHolder = new ViewHolder();
            viewHolder.titleTv = (TextView)convertView.findViewById(R.id.tv_item_notice_list_title);
            viewHolder.timeTv = (TextView)convertView.findViewById(R.id.tv_item_notice_list_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        //导入数据
        Info.InfoDataDetail infoData = isOriginal?mList.get(position):searchList.get(position);
        viewHolder.titleTv.setText(infoData.title);
        viewHolder.timeTv.setText(TimeUtils.getTimeFormString(mContext, infoData.insertTime));
        // A readStatus of 1 draws the title in black. Any other value uses the app_msg_weidu
        // color. Both branches set a color because a recycled row keeps its old color.
        if (infoData.readStatus == 1)
            viewHolder.titleTv.setTextColor(getContext().getResources().getColor(R.color.app_black));
        else
            viewHolder.titleTv.setTextColor(getContext().getResources().getColor(R.color.app_msg_weidu));
        return convertView;
    }
  
    @Override
    public void performFiltering(CharSequence prefix) {
        // Resets to the full list first, so an empty query, or a failure before the end, leaves
        // every item visible.
        isOriginal = true;

        ArrayList<Info.InfoDataDetail> newValues = new ArrayList<Info.InfoDataDetail>();
        ArrayList<Info.InfoDataDetail> startNewValues = new ArrayList<Info.InfoDataDetail>();

        if (prefix == null || prefix.length() == 0) {
        	searchList.clear();
            notifyDataSetChanged();
        } else {
            // Lowercases both the query and each title, so the match ignores case.
            String prefixString = prefix.toString().toLowerCase();

            // The copy keeps the same order as mList, so index i in the copy and mList.get(i)
            // refer to the same item.
            ArrayList<Info.InfoDataDetail> values = new ArrayList<Info.InfoDataDetail>(mList);

            final int count = values.size();

            for (int i = 0; i < count; i++) {
                String name = values.get(i).title;
                // An item with a null title never matches.
                if (name != null) {
                    name = name.toLowerCase();
                    if (name.toLowerCase().contains(prefixString)
                            && !newValues.contains(mList.get(i))) {
                        // Example: the query "pay" against "Payday", "Monthly pay" and "Other"
                        // puts "Payday" in startNewValues and "Monthly pay" in newValues, and
                        // drops "Other".
                        if(name.toLowerCase().startsWith(prefixString)){
                        	startNewValues.add(mList.get(i));
                        }else{
                        	newValues.add(mList.get(i));
                        }
                    }
                }
            }
            // Puts the prefix matches at the front. In the example this gives ["Payday", "Monthly
            // pay"].
            newValues.addAll(0, startNewValues);
            if (newValues.size() > 0) {
                isOriginal = false;
                searchList = newValues;
                notifyDataSetChanged();
            } else {
            	// With no match, an empty search result is shown; an empty mList needs no change.
            	if (mList.isEmpty()) {
            		isOriginal = true;
				}else {
					isOriginal = false;
		        	searchList.clear();
		            notifyDataSetChanged();
				}
            }
        }
    }
    
}
