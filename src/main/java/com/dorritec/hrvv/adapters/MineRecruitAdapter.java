/*
 * Binds a recruitment record to a list row: title, insert time, the name put into the
 * recommend_name string, and a status text colored by what it contains.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.MineRecruit;
import com.dorritec.hrvv.views.AbstractAdapter;
import com.dorritec.hrvv.views.ViewHolder;

import java.util.List;

public class MineRecruitAdapter extends AbstractAdapter<MineRecruit> {

	public MineRecruitAdapter(Context context, List<MineRecruit> datas,
			int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder holder, MineRecruit item, int position) {
		holder.setText(R.id.view_mine_recruit_item_title, item.recruitTitle);
		holder.setText(R.id.view_mine_recruit_item_time, item.insertTime);
		holder.setText(R.id.view_mine_recruit_item_name, context.getString(R.string.recommend_name, item.name));

		// The status view is optional in the row layout. When it is present, the first matching
		// substring in the order below picks the color, so a status containing both "面试" and "成功"
		// is orange, and one with none of the listed substrings is gray. usingStatus must be
		// non-null here.
		if (holder.getView(R.id.view_mine_recruit_item_state)!=null) {
			holder.setText(R.id.view_mine_recruit_item_state, item.usingStatus);
			TextView textStatus = holder.getView(R.id.view_mine_recruit_item_state);
			if (item.usingStatus.contains("面试")) {
				textStatus.setTextColor(context.getResources().getColor(R.color.app_orange));
			} else if (item.usingStatus.contains("成功")) {
				textStatus.setTextColor(context.getResources().getColor(R.color.app_green));
			} else if (item.usingStatus.contains("失效") || item.usingStatus.contains("删除")) {
				textStatus.setTextColor(context.getResources().getColor(R.color.app_gray));
			} else if (item.usingStatus.contains("推荐")){
				textStatus.setTextColor(context.getResources().getColor(R.color.app_title_blue));
			} else {
				textStatus.setTextColor(context.getResources().getColor(R.color.app_gray));
			}

		}
	}
}
