/*
 * Binds a question's title, type and formatted insert time to a list row.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.MyQuestionType;
import com.dorritec.hrvv.utils.TimeUtils;
import com.dorritec.hrvv.views.AbstractAdapter;
import com.dorritec.hrvv.views.ViewHolder;

import java.util.List;

public class MyQuestionTypeListAdapter extends AbstractAdapter<MyQuestionType> {

	public MyQuestionTypeListAdapter(Context context, List<MyQuestionType> datas,
			int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder holder, MyQuestionType item, int position) {
		holder.setText(R.id.view_myquestion_type_list_item_text_title, item.title);
		// The raw insert time is turned into display text by TimeUtils, using the context.
		holder.setText(R.id.view_myquestion_type_list_item_text_time,
				TimeUtils.getTimeFormString(context, item.insertTime));
		holder.setText(R.id.view_myquestion_type_list_item_text_type, item.type);
	}

	
}
