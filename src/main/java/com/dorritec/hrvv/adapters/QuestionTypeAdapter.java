/*
 * Binds each question type's title and description into two TextViews of the row layout given to
 * the constructor. It does this through AbstractAdapter's convert hook and its ViewHolder. The
 * layout must contain both view_myquestion_type text ids.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.MyQuestionType;
import com.dorritec.hrvv.views.AbstractAdapter;
import com.dorritec.hrvv.views.ViewHolder;

import java.util.List;

public class QuestionTypeAdapter extends AbstractAdapter<MyQuestionType> {

    public QuestionTypeAdapter(Context context, List<MyQuestionType> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder holder, MyQuestionType item, int position) {
        holder.setText(R.id.view_myquestion_type_text_title, item.title);
        holder.setText(R.id.view_myquestion_type_text_desc, item.description);
    }
}
