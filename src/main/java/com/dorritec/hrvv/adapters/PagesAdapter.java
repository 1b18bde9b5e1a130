/*
 * Supplies a fixed grid of five entries, each with a title string and an icon drawable taken from
 * a constant table. Both the item and the id are just the position, so click handlers act on the
 * index alone.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritec.hrvv.R;

public class PagesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Each row is {string resource, drawable resource}. Index 0 feeds the text and index 1 feeds
     * the icon. The row order sets the grid order, and the number of rows sets getCount.
     */
    private int[][] mResIds = { { R.string.main_notification, R.drawable.main_notification_icon },
            { R.string.main_news,  R.drawable.main_news_icon },
            { R.string.main_policy, R.drawable.main_policy_icon },
            { R.string.main_feedback, R.drawable.main_feedback_icon },
            { R.string.main_questionnaire, R.drawable.main_questionnaire_icon } };

    public PagesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mResIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is given, and inflates against the parent without
        // attaching it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_pages_grid_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.view_pages_grid_item_image_icon);
        TextView title = (TextView) convertView.findViewById(R.id.view_pages_grid_item_text_title);
        // Example: position 2 shows R.string.main_policy with R.drawable.main_policy_icon.
        title.setText(mResIds[position][0]);
        icon.setImageResource(mResIds[position][1]);
        return convertView;
    }
}
