/*
 * Shows payslip rows with the pay month and the publish time. The status string decides whether
 * the name and detail texts get the read colors or the unread color. Rows are recycled, and their
 * views are looked up on each bind.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.PayslipItem;

public class PayslipListAdapter extends AdapterBase<PayslipItem> {

	public PayslipListAdapter(Context context) {
		super(context);
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates with no parent only when no recycled row is passed in.
			convertView = View.inflate(this.mContext, R.layout.view_item_payslip_list, null);
		}
		
		TextView textName = (TextView) convertView.findViewById(R.id.view_item_payslip_text_name);
		TextView textTime = (TextView) convertView.findViewById(R.id.view_item_payslip_text_time);
		TextView textDetail = (TextView) convertView.findViewById(R.id.view_item_payslip_text_detail);
		
		PayslipItem item = mList.get(position);
		textName.setText(item.payMonth);
		textTime.setText(item.publishTime);
		// A status of "2" gives a black name and gray detail text. Any other status uses
		// app_msg_weidu for both. status must not be null, because equals is called on it.
		if (item.status.equals("2")) {
			textName.setTextColor(getContext().getResources().getColor(R.color.app_black));
			textDetail.setTextColor(getContext().getResources().getColor(R.color.app_gray));
		}else {
			textName.setTextColor(getContext().getResources().getColor(R.color.app_msg_weidu));
			textDetail.setTextColor(getContext().getResources().getColor(R.color.app_msg_weidu));
		}
		
		return convertView;
	}


}
