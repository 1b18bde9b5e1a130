/*
 * Binds NNPList detail entries from mList to rows showing a title, a relative time, an info line
 * and a rounded preview image. The title joins the nickname with a label looked up by category in
 * Constants.ComplexConstants.COMPLEX_MAP. Rows are built and recycled through the holder pattern
 * in getExView. The photo URL kept as the image view's tag decides whether an image load is
 * started.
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.Constants;
import com.dorritec.hrvv.entries.NNPList;
import com.dorritec.hrvv.utils.TimeUtils;

public class CompanyListAdapter extends AdapterBase<NNPList.NNPListDetail> {

	/**
	 * Uses no_pic for empty or failed URIs and app_default_img while loading. It also sets disk
	 * caching, exact scaling, rounded corners of radius 100 px, and RGB_565 bitmaps, which take 2
	 * bytes per pixel instead of 4.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.no_pic) // resource or drawable
	.showImageOnFail(R.drawable.no_pic) // resource or drawable
	.showImageOnLoading(R.drawable.app_default_img) // resource or drawable
	.cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.displayer(new RoundedBitmapDisplayer(100))
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	public CompanyListAdapter(Context baseContext) {
		super(baseContext);
		// Initializes the inherited imageLoader with a default configuration for this context
		// before any row loads images.
		imageLoader.init(ImageLoaderConfiguration.createDefault(baseContext));
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_company_list, null);
			viewHolder = new ViewHolder();
			viewHolder.titleTv = (TextView) convertView
					.findViewById(R.id.tv_item_company_list_title);
			viewHolder.timeTv = (TextView) convertView
					.findViewById(R.id.tv_item_company_list_time);
			viewHolder.infoTv = (TextView) convertView
					.findViewById(R.id.tv_item_company_list_info);
			viewHolder.preImg = (ImageView) convertView
					.findViewById(R.id.iv_item_company_list_preImg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only entries with a non-null id are bound; other rows are returned without setting any
		// views.
		if (mList.get(position).getId() != null) {
			// If the category has no entry in COMPLEX_MAP, get returns null and string
			// concatenation shows it as "null", e.g. "nick-null".
			viewHolder.titleTv.setText(mList.get(position).getNickname()+
					"-"+
					Constants.ComplexConstants.COMPLEX_MAP.get(mList.get(position).getCategory())
					);
			if (mList.get(position).getInsertTime() != null) {
				viewHolder.timeTv.setText(TimeUtils.getTimeFormString(mContext,
						mList.get(position).getInsertTime()));
			}
			viewHolder.infoTv.setText(mList.get(position).getTitle());
			// A fresh view has a null tag and always loads. A recycled view whose tag already
			// equals this photo URL skips displayImage, so the same load is not started again.
			if (viewHolder.preImg.getTag() == null
					|| !viewHolder.preImg.getTag().equals(
							mList.get(position).getPhoto())) {
				imageLoader.displayImage(mList.get(position).getPhoto(), 
						viewHolder.preImg,
						options);
			}
			viewHolder.preImg.setTag(mList.get(position).getPhoto());
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView titleTv;
		public TextView timeTv;
		public TextView infoTv;
		public ImageView preImg;
		public ImageView playBtn;
	}
}
