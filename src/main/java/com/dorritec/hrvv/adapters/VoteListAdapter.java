/*
 * Binds Vote items into rows showing title, insert time, start and end range, and the status text,
 * then colours the status by which marker substring it contains.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.Vote;
import com.dorritec.hrvv.views.AbstractAdapter;
import com.dorritec.hrvv.views.ViewHolder;

import java.util.List;

public class VoteListAdapter extends AbstractAdapter<Vote> {


    public VoteListAdapter(Context context, List<Vote> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder holder, final Vote item, int position) {

        holder.setText(R.id.view_vote_list_item_text_name, item.title);

        holder.setText(R.id.view_vote_list_item_text_time, item.insertTime);

        // The two times are joined as given, e.g. start "A" and end "B" show as "A - B".
        holder.setText(R.id.view_vote_list_item_text_total, item.startTime + " - " + item.endTime);

        holder.setText(R.id.view_vote_list_item_text_state, item.voteStatus);

        TextView textState = holder.getView(R.id.view_vote_list_item_text_state);
        // Checks run in order, so a status containing both markers turns red and one matching
        // neither turns grey; the colour is set on every bind so a recycled row never keeps an old
        // one.
        if (item.voteStatus.contains("投票")) {
            textState.setTextColor(context.getResources().getColor(R.color.app_red));
        } else if (item.voteStatus.contains("投完")) {
            textState.setTextColor(context.getResources().getColor(R.color.app_orange));
        } else {
            textState.setTextColor(context.getResources().getColor(R.color.app_gray));
        }
    }

}
