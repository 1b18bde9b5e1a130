/*
 * Binds a question type's title and description to a row and colors their backgrounds, cycling
 * through eight pairs of color resources chosen by the row's position.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.MyQuestionType;
import com.dorritec.hrvv.views.AbstractAdapter;
import com.dorritec.hrvv.views.ViewHolder;

import java.util.List;

public class MyQuestionTypeAdapter extends AbstractAdapter<MyQuestionType> {

	public MyQuestionTypeAdapter(Context context, List<MyQuestionType> datas,
			int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder holder, MyQuestionType item, int position) {
		holder.setText(R.id.view_myquestion_type_text_title, item.title);
		holder.setText(R.id.view_myquestion_type_text_desc, item.description);
		TextView textTitle = holder.getView(R.id.view_myquestion_type_text_title);
		TextView textDesc = holder.getView(R.id.view_myquestion_type_text_desc);
		
		// Maps the position to a 1..8 cycle: row 0 uses 1, row 7 uses 8, and row 8 uses 1 again.
		position = (position + 1) % 8;
		if (position == 0)
			position = 8;
		String titleSColor = "myquestion_type_" + position;
		String descriptSColor = "myquestion_type_" + position + "_sub";
		// Colors are looked up by name at run time, so myquestion_type_1 to myquestion_type_8 and
		// their _sub partners must exist as color resources in the package.
		int titleColor = context.getResources().getIdentifier(titleSColor,
				"color", context.getPackageName());
		int descriptColor = context.getResources().getIdentifier(descriptSColor,
				"color", context.getPackageName());
		
		textTitle.setBackgroundResource(titleColor);
		textDesc.setBackgroundResource(descriptColor);
	}
}
