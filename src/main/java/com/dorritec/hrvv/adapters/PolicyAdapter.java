/*
 * Plain BaseAdapter over a list of Policy objects that callers can replace, append to, or clear.
 * Each row shows the title, the time formatted by TimeUtils, and the overview, and rows are
 * recycled.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.Policy;
import com.dorritec.hrvv.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class PolicyAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Starts as an empty list, so getCount returns 0 before any data arrives.
     */
    private List<Policy> policys;
    private Context context;

    public PolicyAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        policys = new ArrayList<Policy>();
    }

    /**
     * Stores the caller's list itself, so later addList and clear calls change that same list.
     * Passing null makes getCount throw.
     */
    public void setAdapter(List<Policy> policys){
        this.policys = policys;
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so changes made through it show only after the next notify.
     */
    public List<Policy> getPolicies() {
        return policys;
    }

    @Override
    public int getCount() {
        return policys.size();
    }

    @Override
    public Object getItem(int position) {
        return policys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.view_policy_list_item, parent, false);
        }
        Policy policy = (Policy) getItem(position);
        TextView textTitle = (TextView) convertView.findViewById(R.id.view_policy_list_item_text_title);
        TextView textDate = (TextView) convertView.findViewById(R.id.view_policy_list_item_text_date);
        TextView textContent = (TextView) convertView.findViewById(R.id.view_policy_list_item_text_content);

        textTitle.setText(policy.title);
        textDate.setText(TimeUtils.getTimeFormString(context, policy.time));
        textContent.setText(policy.overview);
        return convertView;
    }
    
    /**
     * Appends to the existing rows, as for paging, and keeps what is already shown.
     */
    public void addList(List<Policy> policys){
        this.policys.addAll(policys);
        notifyDataSetChanged();
    }
    
    /**
     * Sends an invalidation instead of a change notice, so the attached list treats the data as
     * gone.
     */
    public void clear(){
        if (policys != null) {
            policys.clear();
        }
        notifyDataSetInvalidated();
    }
}
