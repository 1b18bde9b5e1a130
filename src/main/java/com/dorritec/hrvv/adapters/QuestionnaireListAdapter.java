/*
 * Shows questionnaire rows with the title, the formatted insert time, and a title color set by
 * readStatus, using the item_notice_list layout with a view holder. The constructor also
 * initializes the inherited imageLoader with a default configuration. It builds display options
 * too, for placeholder images, disk caching, exact scaling and rounded corners.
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
import com.dorritec.hrvv.entries.Info;
import com.dorritec.hrvv.utils.TimeUtils;

public class QuestionnaireListAdapter extends AdapterBase<Info.InfoDataDetail> {


    static class ViewHolder {
        public TextView titleTv, timeTv;
    }

    /**
     * The default drawable stands in for an empty URI, a failed load, and a load in progress.
     * Images are cached on disk, scaled exactly, and drawn with a corner radius of 100. RGB_565
     * uses 2 bytes per pixel and has no alpha.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.app_default_img)
            .showImageOnFail(R.drawable.app_default_img)
            .showImageOnLoading(R.drawable.app_default_img)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .displayer(new RoundedBitmapDisplayer(100)).bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public QuestionnaireListAdapter(Context baseContext) {
        super(baseContext);
        // The loader is set up with the library's default configuration for this context whenever
        // an adapter is created.
        imageLoader.init(ImageLoaderConfiguration.createDefault(baseContext));
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated once and its TextViews are kept in the tag, so recycled rows reuse
        // them.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_notice_list, null);
            viewHolder = new ViewHolder();
            viewHolder.titleTv = (TextView)convertView.findViewById(R.id.tv_item_notice_list_title);
            viewHolder.timeTv = (TextView)convertView.findViewById(R.id.tv_item_notice_list_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        viewHolder.titleTv.setText(mList.get(position).title);
        viewHolder.timeTv.setText(TimeUtils.getTimeFormString(mContext, mList.get(position).insertTime));
        // readStatus 1 draws the title in black, and any other value uses app_msg_weidu. Both
        // branches run so recycled rows lose their old color.
        if (mList.get(position).readStatus == 1)
            viewHolder.titleTv.setTextColor(getContext().getResources().getColor(R.color.app_black));
        else
            viewHolder.titleTv.setTextColor(getContext().getResources().getColor(R.color.app_msg_weidu));
        return convertView;
    }
    
}
