/*
 * Lists companies from an internally owned Fan list, showing each company photo as a rounded image
 * through Universal Image Loader and the company nickname as text. Callers replace the contents
 * with setupData or empty them with clear, and both refresh the attached view. getView recycles
 * rows through a holder and uses the logo view's tag to remember which photo URL was last
 * requested for that row.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.Fan;

import java.util.ArrayList;
import java.util.List;

/**
 * Companies the user follows: logo and nickname per row.
 */
public class CompanyFanAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Owned list: setupData copies entries into it, so later changes to the caller's list do not
     * reach the adapter.
     */
    private List<Fan> fans = new ArrayList<Fan>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public CompanyFanAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // The default image shows for an empty URI, on failure and while loading. Disk caching is
        // on, and bitmaps are scaled to exactly fit the view. A rounded displayer with radius 100
        // draws them, and they are decoded as RGB_565, which uses two bytes per pixel instead of
        // four.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.app_default_img)
                .showImageOnFail(R.drawable.app_default_img).showImageOnLoading(R.drawable.app_default_img).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(100))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    public void setupData(List<Fan> list) {
        // Clearing first means a null list leaves the adapter empty instead of keeping the
        // previous fans.
        fans.clear();
        if (list != null) {
            fans.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        fans.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fans.size();
    }

    @Override
    public Fan getItem(int position) {
        return fans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_company_fan, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.logoIv = (ImageView) convertView.findViewById(R.id.row_company_fan_logo);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.row_company_fan_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Fan fan = fans.get(position);
        String photo = fan.getCompanyPhoto();
        // Loading is skipped only when the row already shows the same non-null URL, which avoids a
        // repeat request as recycled rows come back into view. A null photo always goes to
        // displayImage, so the empty-URI placeholder replaces any earlier logo.
        if (photo == null || !photo.equals(viewHolder.logoIv.getTag())) {
            imageLoader.displayImage(photo, viewHolder.logoIv, options);
        }
        // The tag is updated after the check, so the next bind compares against this row's photo.
        viewHolder.logoIv.setTag(photo);
        viewHolder.nameTv.setText(fan.getCompanyNickname());
        return convertView;
    }

    static class ViewHolder {
        ImageView logoIv;
        TextView nameTv;
    }
}
