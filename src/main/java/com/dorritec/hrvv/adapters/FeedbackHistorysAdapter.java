/*
 * Shows a history of feedback entries from AdapterBase's mList, one row each for title, relative
 * insert time, keyword line and status. The status is coloured by matching its text against two
 * string resources, so the colour follows whatever status text the data carries. The constructor
 * initialises the base class's imageLoader with the default configuration.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.Feedback;
import com.dorritec.hrvv.utils.TimeUtils;

public class FeedbackHistorysAdapter extends AdapterBase<Feedback.FeedbackDetail> {

    private DisplayImageOptions options;

    public FeedbackHistorysAdapter(Context context) {
        super(context);

        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.app_default_img)
                .showImageOnFail(R.drawable.app_default_img).showImageOnLoading(R.drawable.app_default_img).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(100))
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // 初始化界面加载器
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    protected View getExView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout_ attributes on the item's root are
            // ignored and the list supplies default params.
            convertView = mInflater.inflate(R.layout.item_feedback_history, null);
            viewHolder = new ViewHolder();
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.tv_item_companySelect_title);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.tv_item_companySelect_time);
            viewHolder.keyWordTv = (TextView) convertView.findViewById(R.id.tv_item_companySelect_keyWord);
            viewHolder.statusTv = (TextView) convertView.findViewById(R.id.tv_item_companySelect_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.titleTv.setText(mList.get(position).getTitle());
        viewHolder.timeTv.setText(TimeUtils.getTimeFormString(mContext, mList.get(position).getInsertTime()));
        // The label resource is joined directly to the keywords, so the label must carry its own
        // separator. Null keywords print as the text "null".
        viewHolder.keyWordTv.setText(mContext.getString(R.string.userCompanyInfo_keyWord) + mList.get(position).getKeywords());

        String status = mList.get(position).getUsingStatus2show();
        viewHolder.statusTv.setText(status);

        // The finished check comes first, so a status that contains both texts turns green.
        // Anything matching neither falls back to gray, which also resets the colour of a recycled
        // row.
        if (status.contains(getContext().getResources().getString(R.string.feedback_history_finish))) {
            viewHolder.statusTv.setTextColor(getContext().getResources()
                    .getColor(R.color.app_green));
        } else if (status.contains(getContext().getResources().getString(R.string.feedback_history_do))) {
            viewHolder.statusTv.setTextColor(getContext().getResources()
                    .getColor(R.color.app_orange_new));
        } else {
            viewHolder.statusTv.setTextColor(getContext().getResources()
                    .getColor(R.color.app_gray));
        }
        return convertView;
    }

    /**
     * Cached on the row via setTag, so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {

        public TextView titleTv, timeTv, keyWordTv, statusTv;
    }

}
