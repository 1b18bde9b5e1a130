/*
 * Drives an ExpandableListView of payslip sections from a caller-supplied list. Group headers come
 * from each section's name, and child rows come from its flat string list. getChildrenCount and
 * getChildView rely on the same pair arithmetic, so changing one means changing the other.
 * getChild returns only the label half of a pair.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.PayslipDetailData;

import java.util.List;

/**
 * One group per payslip section. The section's strings come in label/value pairs (the values of
 * each server item in key order), so every child row shows payslips[2i] and payslips[2i + 1].
 * The first group header also shows the employee name.
 */
public class PayslipDetailAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private List<PayslipDetailData> datas;
    private String userName;

    public PayslipDetailAdapter(Context context, List<PayslipDetailData> datas, String userName) {
        this.inflater = LayoutInflater.from(context);
        this.datas = datas;
        this.userName = userName;
    }

    @Override
    public int getGroupCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> payslips = datas.get(groupPosition).payslips;
        // Rounding up covers an odd-length list. Five strings give (5 + 1) / 2 = 3 rows, the last
        // with a label and no value, and four strings give 2 rows. A null list gives no rows.
        return payslips == null ? 0 : (payslips.size() + 1) / 2;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return datas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Index childPosition * 2 is the label of the pair; the value at the next index is not
        // returned.
        return datas.get(groupPosition).payslips.get(childPosition * 2);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not survive data changes, which is what false
        // reports.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // No holder is used, so findViewById runs on every bind, for new and recycled headers
        // alike.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_payslip_detail_group, parent, false);
        }
        TextView textName = (TextView) convertView.findViewById(R.id.row_payslip_detail_group_name);
        TextView textUser = (TextView) convertView.findViewById(R.id.row_payslip_detail_group_user);
        textName.setText(datas.get(groupPosition).name);
        // Visibility is reset on every bind. Otherwise a recycled header from group 0 could keep
        // showing the name under a later group.
        if (groupPosition == 0 && userName != null) {
            textUser.setText(userName);
            textUser.setVisibility(View.VISIBLE);
        } else {
            textUser.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_payslip_detail_child, parent, false);
        }
        TextView textLabel = (TextView) convertView.findViewById(R.id.row_payslip_detail_child_label);
        TextView textValue = (TextView) convertView.findViewById(R.id.row_payslip_detail_child_value);
        List<String> payslips = datas.get(groupPosition).payslips;
        int index = childPosition * 2;
        textLabel.setText(payslips.get(index));
        // For child 2 of a five-string list, index is 4, and 4 + 1 is not below 5. The value is
        // therefore shown empty instead of reading past the end.
        textValue.setText(index + 1 < payslips.size() ? payslips.get(index + 1) : "");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false means taps on child rows are not reported as child clicks.
        return false;
    }
}
