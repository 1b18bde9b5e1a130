/*
 * Binds Fan entries from mList to rows showing the company nickname and a rounded company logo. It
 * uses the same holder and tag pattern as CompanyListAdapter, so logo loads are skipped when a
 * recycled view already shows the same URL.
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
import com.dorritec.hrvv.entries.Fan;

public class CompanyListSelectAdapter extends AdapterBase<Fan> {

	/**
	 * Matches CompanyListAdapter's options, except that app_default_img is used for empty, failed
	 * and loading states alike.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.app_default_img) // resource or drawable
	.showImageOnFail(R.drawable.app_default_img) // resource or drawable
	.showImageOnLoading(R.drawable.app_default_img) // resource or drawable
	.cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.displayer(new RoundedBitmapDisplayer(100))
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	public CompanyListSelectAdapter(Context baseContext) {
		super(baseContext);
		// Initializes the inherited imageLoader with a default configuration for this context
		// before any logo is loaded.
		imageLoader.init(ImageLoaderConfiguration.createDefault(baseContext));
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_company_select_list, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.tv_item_companySelect_companyName);
			viewHolder.preImg = (ImageView) convertView
					.findViewById(R.id.iv_item_companySelectSelect_companyLogo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.nameTv.setText(mList.get(position).getCompanyNickname());
		// The comparison uses the URL from the view's last bind; a null tag, as on a newly
		// inflated view, always starts a load.
		if (viewHolder.preImg.getTag()==null||
				!viewHolder.preImg.getTag().equals(mList.get(position).getCompanyPhoto())) {
			imageLoader.displayImage(mList.get(position).getCompanyPhoto(),
					viewHolder.preImg,
					options);
		}
		// The tag is set after the check, so the next bind of this view compares against the URL
		// used here.
		viewHolder.preImg.setTag(mList.get(position).getCompanyPhoto());
		return convertView;
	}
	
	static class ViewHolder {
		public TextView nameTv;
		public ImageView preImg;
		
	}
}
