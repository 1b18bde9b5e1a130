/*
 * Supplies drawables for images in HTML shown in a TextView, loading them with Universal Image
 * Loader. getDrawable starts an asynchronous load and returns whatever the images map already
 * holds for that source, which is null until a load has finished. A completed load stores a bitmap
 * drawable sized to its intrinsic size and re-sets the TextView's current text. A failed or
 * cancelled load stores the default image drawable instead. The map is shared by the callbacks and
 * getDrawable and lives as long as this getter.
 */
package com.dorritec.hrvv.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorritec.hrvv.R;

public class MyImageGetter implements Html.ImageGetter {
	/**
	 * getInstance returns one shared loader, so all getters share its configuration and caches.
	 */
	public  com.nostra13.universalimageloader.core.ImageLoader imageLoader =com.nostra13.universalimageloader.core. ImageLoader.getInstance();
	private Context context;
	private Map<String, Drawable> images = new HashMap<String, Drawable>();
	private TextView tv;
    private DisplayImageOptions options;
	public MyImageGetter(Context context,TextView tv) {
		this.context=context;
		this.tv=tv;
		
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic)
				.showImageOnLoading(R.drawable.app_default_img)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(100))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// loadImage needs an initialized loader, so init runs here with the default configuration
		// before any getDrawable call.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));		
	}
	
	@Override
	public Drawable getDrawable(String source) {
		
		// loadImage is asynchronous, so the first call for a source usually returns null.
		imageLoader.loadImage(source, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// Stores the same drawable used as the loading placeholder, so later calls for
				// this URI get it instead of null.
				images.put(imageUri, context.getResources().getDrawable(R.drawable.app_default_img));
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				
				Drawable image=new BitmapDrawable(context.getResources(),loadedImage);
				// A drawable has zero bounds until they are set, so without this it would take no
				// space in the text.
				image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
				images.put(imageUri, image);
				// Re-setting the same text makes the TextView lay out and redraw; the new drawable
				// is returned by a later getDrawable call for the same source.
				tv.setText(tv.getText());
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				images.put(imageUri, context.getResources().getDrawable(R.drawable.app_default_img));				
			}
		});		
        return images.get(source);
    }

	
	
}
