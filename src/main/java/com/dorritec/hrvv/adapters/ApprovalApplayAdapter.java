/*
 * Binds one approval application record per row: applicant name, form title, insert time and
 * approver name go into fixed text views. When the row layout also has a status view, the status
 * text is shown there and tinted by keywords it contains.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.ApprovalApplay;
import com.dorritec.hrvv.views.AbstractAdapter;
import com.dorritec.hrvv.views.ViewHolder;

import java.util.List;

//审批shenqin lisrView适配器
public class ApprovalApplayAdapter extends AbstractAdapter<ApprovalApplay> {
	private boolean isShenQing;
	public ApprovalApplayAdapter(Context context, boolean isShenQing,List<ApprovalApplay> datas, int itemLayoutId) {
		super(context, datas, itemLayoutId);
		this.isShenQing = isShenQing;
	}

	@Override
	public void convert(ViewHolder holder, final ApprovalApplay item, int position) {
		holder.setText(R.id.view_approval_applay_item_text_shengqing_name, item.applyUserName);
		holder.setText(R.id.view_approval_applay_item_text_title, item.formName);
		holder.setText(R.id.view_approval_applay_item_text_time, item.insertTime);
		holder.setText(R.id.view_approval_applay_item_text_name, item.approvalUserName);
		// The status view is optional, so layouts without it can share this adapter; a null from
		// getView skips the whole status block.
		if(holder.getView(R.id.view_approval_applay_item_text_status)!=null){
			holder.setText(R.id.view_approval_applay_item_text_status, item.usingStatus2show);
			TextView textStatus = holder.getView(R.id.view_approval_applay_item_text_status);
			// The checks run in order and the first match wins. "关闭" is checked first. "不同意"
			// contains "同意", so it must be tested in the orange branch before the green one, or a
			// refusal would show green.
			if (item.usingStatus2show.contains("关闭")) {
				textStatus.setTextColor(context.getResources().getColor(R.color.app_red));
			} else if(item.usingStatus2show.contains("审核")||item.usingStatus2show.contains("审批")||item.usingStatus2show.contains("不同意")) {
				textStatus.setTextColor(context.getResources().getColor(R.color.app_orange));
			}else if(item.usingStatus2show.contains("同意")){
				textStatus.setTextColor(context.getResources().getColor(R.color.app_green));
			}
		}
	}
}
