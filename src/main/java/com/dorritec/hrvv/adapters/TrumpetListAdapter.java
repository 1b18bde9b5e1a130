/*
 * Shows news detail entries as rows with title, formatted insert time, overview text and a
 * thumbnail loaded through Universal Image Loader. Rows are recycled with a view holder kept in
 * the row's tag, and each thumbnail URL is kept in the image view's tag to skip repeat loads. The
 * list, inflater, context and loader come from AdapterBase, which calls getExView for each row.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.TravorNews;
import com.dorritec.hrvv.utils.TimeUtils;

public class TrumpetListAdapter extends AdapterBase<TravorNews.TravorNewDetail> {

	/**
	 * The same default drawable covers the empty URI, failed and loading states; RGB_565 uses 2
	 * bytes per pixel instead of 4 for ARGB_8888, and EXACTLY decodes the image scaled to the
	 * target view size.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.app_default_img)
	.showImageOnFail(R.drawable.app_default_img)
	.showImageOnLoading(R.drawable.app_default_img)
	.cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565).build();

	public TrumpetListAdapter(Context context) {
		super(context);
		// Initialises the inherited loader with default configuration before any row asks it for
		// an image.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	protected View getExView(final int position, View convertView,ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is offered; its child lookups are stored in
		// the holder so later binds skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_info_list, null);
			viewHolder = new ViewHolder();
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.tv_item_info_list_title);
			viewHolder.timeTv = (TextView) convertView.findViewById(R.id.tv_item_info_list_time);
			viewHolder.infoTv = (TextView) convertView.findViewById(R.id.tv_item_info_list_info);
			viewHolder.preImg = (ImageView) convertView.findViewById(R.id.iv_item_info_list_preImg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.titleTv.setText(mList.get(position).getTitle());
		viewHolder.timeTv.setText(TimeUtils.getTimeFormString(mContext,mList.get(position).getInsertTime()));
		viewHolder.infoTv.setText(mList.get(position).getOverview());
		
		// The thumb URL is kept in the ImageView tag, so a recycled row that already shows this
		// URL skips reloading; a null thumb shows the empty-URI image.
		if (mList.get(position).getThumb() == null || !mList.get(position).getThumb().equals(viewHolder.preImg.getTag())) {
			imageLoader.displayImage(mList.get(position).getThumb(),viewHolder.preImg, options);
		}
		viewHolder.preImg.setTag(mList.get(position).getThumb());
		return convertView;
	}


	/**
	 * Child views of one row, reached again through the row's tag.
	 */
	static class ViewHolder {
		public TextView titleTv;
		public TextView timeTv;
		public TextView infoTv;
		public ImageView playBtn;
		public ImageView preImg;
	}
}
