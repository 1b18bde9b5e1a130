/*
 * Backs a policy list that can show either the full list or a search result, with the isOriginal
 * flag selecting which one is read. The search matches the title or the overview, ignores case,
 * and puts title-prefix matches first. Two display flags change how rows are drawn. readAll forces
 * every row into the read colors. isBusiness hides the overview line. Both flags apply on the next
 * bind of each row.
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

public class PolicyListAdapter extends AdapterBase<Info.InfoDataDetail> {

    /**
     * Latest search matches, title-prefix hits first. performFiltering may swap in a new list.
     */
    public List<Info.InfoDataDetail> searchList = new ArrayList<Info.InfoDataDetail>();
    /**
     * True reads rows from mList; false reads them from searchList.
     */
    private boolean isOriginal = true;

    static class ViewHolder {
        public TextView titleTv, timeTv, infoTv;
    }
    
    /**
     * When true, every row is drawn in read colors whatever its readStatus.
     */
    private boolean readAll = false;
    /**
     * Once set through setBusiness, this is never reset in this class.
     */
    private boolean isBusiness = false;

    public PolicyListAdapter(Context baseContext) {
        super(baseContext);
    }

    @Override
    public int getCount() {
        return isOriginal ? mList.size() : searchList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position > mList.size() - 1) {
            return null;
        }

        return isOriginal ? mList.get(position) : searchList.get(position);
    }

    /**
     * Invalidates the data so every visible row is rebound with the new color rule.
     */
    public void setReadStatus(boolean isRead){
        readAll = isRead;
        notifyDataSetInvalidated();
    }
    
    /**
     * Sends no notification, so rows already bound keep their overview line until they are
     * rebound.
     */
    public void setBusiness(){
    	isBusiness = true;
    }
    
    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        // View-holder pattern: the three TextViews are looked up once per inflated row and kept in
        // the tag.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_company_policy_list, null);
            viewHolder = new ViewHolder();
            viewHolder.titleTv = (TextView) convertView
                    .findViewById(R.id.tv_item_company_list_title);
            viewHolder.timeTv = (TextView) convertView
                    .findViewById(R.id.tv_item_company_list_time);
            viewHolder.infoTv = (TextView) convertView
                    .findViewById(R.id.tv_item_company_list_info);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 导入数据
        Info.InfoDataDetail infoData = isOriginal ? mList.get(position)
                : searchList.get(position);
        viewHolder.titleTv.setText(infoData.title);
        viewHolder.timeTv.setText(TimeUtils.getTimeFormString(mContext, infoData.insertTime));
        viewHolder.infoTv.setText(infoData.overview);
        // Both branches set visibility because a recycled row keeps whatever state it had before.
        if (isBusiness) {
        	viewHolder.infoTv.setVisibility(View.GONE);
        }else {
        	viewHolder.infoTv.setVisibility(View.VISIBLE);
		}
        // The readAll override takes precedence. Otherwise readStatus 1 means read and any other
        // value means unread.
        if (readAll) {
        	viewHolder.titleTv.setTextColor(getContext().getResources().getColor(R.color.app_black));
            viewHolder.infoTv.setTextColor(getContext().getResources().getColor(R.color.app_gray));
		}else {
	        if (infoData.readStatus == 1) {
	            viewHolder.titleTv.setTextColor(getContext().getResources().getColor(R.color.app_black));
	            viewHolder.infoTv.setTextColor(getContext().getResources().getColor(R.color.app_gray));
	        } else {
	            viewHolder.titleTv.setTextColor(getContext().getResources().getColor(R.color.app_msg_weidu));
	            viewHolder.infoTv.setTextColor(getContext().getResources().getColor(R.color.app_msg_weidu));
	        }
		}
        return convertView;
    }

    @Override
    public void performFiltering(CharSequence prefix) {
        // Resets to the full list first, so a null or empty query shows every item.
        isOriginal = true;

        ArrayList<Info.InfoDataDetail> newValues = new ArrayList<Info.InfoDataDetail>();
        ArrayList<Info.InfoDataDetail> startNewValues = new ArrayList<Info.InfoDataDetail>();

        if (prefix == null || prefix.length() == 0) {
            searchList.clear();
            notifyDataSetChanged();
        } else {
            String prefixString = prefix.toString().toLowerCase();

            // The copy keeps mList's order, so index i matches mList.get(i).
            ArrayList<Info.InfoDataDetail> values = new ArrayList<Info.InfoDataDetail>(mList);

            final int count = values.size();

            // A null title or overview is skipped for that field only. An item with both null
            // never matches.
            for (int i = 0; i < count; i++) {
                String name = values.get(i).title;
                if (name != null)
                    name = name.toLowerCase();
                String overView = values.get(i).overview;
                if (overView != null)
                    overView = overView.toLowerCase();
                // An item matches when either its title or its overview contains the lowercased
                // query.
                if (((name != null && name.toLowerCase().contains(prefixString))
                        || (overView != null && overView  .contains(prefixString)))
                        && !newValues.contains(mList.get(i))) {
                    // Only a title prefix moves an item to the front. Example: with the query
                    // "leave", "Leave policy" lands in startNewValues, while "Annual rules" whose
                    // overview mentions leave lands in newValues.
                    if (name != null && name.startsWith(prefixString)) {
                        startNewValues.add(mList.get(i));
                    } else {
                        newValues.add(mList.get(i));
                    }
                }
            }
            // Places the title-prefix matches ahead of the other matches.
            newValues.addAll(0, startNewValues);
            // Any match replaces searchList with the merged list and switches the rows to it.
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
