/*
 * Feeds banner images to a pager and reuses views through RecyclingPagerAdapter. In loop mode
 * getCount reports Integer.MAX_VALUE and getPosition folds each page index back onto the banner
 * list, so the pager can scroll without end. Tapping an image opens a screen chosen by the
 * banner's object type.
 */
package com.dorritec.hrvv.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.activities.InfoDetailActivity;
import com.dorritec.hrvv.activities.TravorNewsDetailActivity;
import com.dorritec.hrvv.activities.WebViewActivity;
import com.dorritec.hrvv.entries.Banner;
import com.dorritec.hrvv.utils.ImageLoader;
import com.dorritec.hrvv.views.RecyclingPagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {
	
	private Activity context;
	private List<Banner> banners;
	/**
	 * Banner count captured at construction. getPosition divides by it, so later changes to the
	 * list are not seen in loop mode.
	 */
	private int size;
	private boolean isInfiniteLoop;

	public ImagePagerAdapter(Activity context, List<Banner> banners) {
		this.context = context;
		this.banners = banners;
		this.size = banners.size();
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : banners.size();
	}

	/**
	 * get really position
	 * 
	 * @param position
	 * @return
	 */
	private int getPosition(int position) {
		// For example, with 3 banners, page 7 maps to 7 % 3 = 1, the second banner.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			// The page is just an ImageView, which is also the view that gets recycled.
			view = holder.imageView = new ImageView(context);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final Banner banner = banners.get(getPosition(position));
		// A non-zero resource id means a bundled image. Otherwise the picture is loaded by URL,
		// with the banner placeholder shown while loading and on failure.
		if ( banner.resId != 0) {
			holder.imageView.setImageResource(banner.resId);
		} else {
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.banner_default)
					.showImageOnFail(R.drawable.banner_default).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new SimpleBitmapDisplayer()).build();
			ImageLoader.getInstance().displayImage(banner.getPic(), holder.imageView, options);

		}
		// A new listener is set on every bind, so a recycled view always opens the banner it now
		// shows.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String type =  banner.objectType;
				Intent intent = new Intent();
				// news and policy share one detail screen, told apart by their type and key-name
				// extras. travor opens its own screen, and birthdayWishes opens a web view on a
				// page built from objectId.
				if("news".equals(type)){
					intent.setClass(context, InfoDetailActivity.class);
				    intent.putExtra("infoType", "news");
					intent.putExtra("infoID", banner.objectId);
					intent.putExtra("infoKeyID", "newsId");
				}else if("policy".equals(type)){
					intent.setClass(context, InfoDetailActivity.class);
				    intent.putExtra("infoType", "policy");
					intent.putExtra("infoID", banner.objectId);
					intent.putExtra("infoKeyID", "policyId");
				}else if("travor".equals(type)){
					intent.setClass(context, TravorNewsDetailActivity.class);
					intent.putExtra("newId", banner.objectId);
				}else if("birthdayWishes".equals(type)){
					intent.setClass(context, WebViewActivity.class);
					intent.putExtra("com.dorritec.hrvv.extra.webview.info.title", context.getResources().getString(R.string.birthday_wish));
					String url = "http://birthday.example:7070/V0102/BirthdayWishesDetail/view.html?id=" + banner.objectId;
				    intent.putExtra("com.dorritec.hrvv.extra.webview.info.url", url);
				}else{
					// Any other type does nothing when tapped.
					return ;
				}
				context.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * @return the isInfiniteLoop
	 */
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * @param isInfiniteLoop
	 *            the isInfiniteLoop to set
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		// Returns this so the call can be chained after the constructor.
		return this;
	}

	private static class ViewHolder {

		ImageView imageView;
	}

}
