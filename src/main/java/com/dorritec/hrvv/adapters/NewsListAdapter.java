/*
 * Shows info entries in a list with a thumbnail, title, time and overview, and can narrow them to
 * a search result. The inherited mList holds all entries and searchList holds the matches of the
 * last performFiltering; isOriginal picks which one getCount, getItem and getExView read. Title
 * and overview colors mark each entry as read or unread, and setReadStatus can force every row to
 * look read.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.Info;
import com.dorritec.hrvv.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends AdapterBase<Info.InfoDataDetail> {
	/**
	 * Shows the default image while loading, on failure and for an empty URI, caches images on
	 * disk and fades them in over 200 ms.
	 */
	private DisplayImageOptions options;
	public List<Info.InfoDataDetail> searchList = new ArrayList<Info.InfoDataDetail>();
	/**
	 * True while the full list is shown; performFiltering sets it to false once a search has
	 * matches, or when nothing matches in a non-empty mList.
	 */
	private boolean isOriginal = true;
	
	/**
	 * When true, every row gets the read colors, whatever its own status.
	 */
	private boolean readAll = false;

	public NewsListAdapter(Context context) {
		super(context);
		options = new DisplayImageOptions.Builder().
				showImageForEmptyUri(R.drawable.app_default_img)			//未设置图片
				.showImageOnFail(R.drawable.app_default_img) 				//加载失败
				.showImageOnLoading(R.drawable.app_default_img)			//正在加载
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY) 								//图像将完全按比例缩小的目标大小
				.displayer(new FadeInBitmapDisplayer(200)) 				//图像淡入
				.build();
		
		// Sets up the inherited imageLoader with the library's default configuration on each
		// construction.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return isOriginal?mList.size():searchList.size();
	}

	@Override
	public Object getItem(int position) {
		// The bound is checked against mList in both modes, so a position past the last index of
		// mList gives null.
		return position > mList.size()-1?null:isOriginal?mList.get(position):searchList.get(position);
	}
	
	public void setReadStatus(boolean readAll) {
		this.readAll = readAll;
		notifyDataSetInvalidated();
	}
	

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// New rows cache their child views in a ViewHolder kept as the row's tag; recycled rows
		// read it back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_company_list, null);
			viewHolder = new ViewHolder();
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.tv_item_company_list_title);
			viewHolder.timeTv = (TextView) convertView.findViewById(R.id.tv_item_company_list_time);
			viewHolder.infoTv = (TextView) convertView.findViewById(R.id.tv_item_company_list_info);
			viewHolder.preImg = (ImageView) convertView.findViewById(R.id.iv_item_company_list_preImg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Info.InfoDataDetail infoData = null;
		if (isOriginal) {
			infoData = mList.get(position);
		} else {
			infoData = searchList.get(position);
		}
		viewHolder.titleTv.setText(infoData.title);
		viewHolder.timeTv.setText(TimeUtils.getTimeFormString(mContext, infoData.insertTime));
		viewHolder.infoTv.setText(infoData.overview);
		//显示图片
		if (infoData.thumb == null) {
			// With no thumbnail, an empty URI shows the default image, and the tag is cleared so a
			// later thumbnail on this recycled row loads again.
			imageLoader.displayImage("", viewHolder.preImg, options);
			viewHolder.preImg.setTag(null);
		} else {
			// The tag holds the URL last shown in this image view, so a recycled row with the same
			// thumbnail is not reloaded.
			if (!infoData.thumb.equals(viewHolder.preImg.getTag())) {
				imageLoader.displayImage(infoData.thumb, viewHolder.preImg, options);
			}
			viewHolder.preImg.setTag(infoData.thumb);
		}
		
		
		// Read rows get a black title and gray overview, and unread rows use app_msg_weidu for
		// both. A non-empty learnStatus decides first, with "1" meaning read; only when it is
		// empty does readStatus == 1 count as read.
		if (readAll) {
			viewHolder.titleTv.setTextColor(getContext().getResources().getColor(R.color.app_black));
			viewHolder.infoTv.setTextColor(getContext().getResources().getColor(R.color.app_gray));
		} else {
			if (TextUtils.isEmpty(infoData.learnStatus)) {
				if (infoData.readStatus == 1) {
					viewHolder.titleTv.setTextColor(getContext().getResources().getColor(R.color.app_black));
					viewHolder.infoTv.setTextColor(getContext().getResources().getColor(R.color.app_gray));
				} else {
					viewHolder.titleTv.setTextColor(getContext().getResources().getColor(R.color.app_msg_weidu));
					viewHolder.infoTv.setTextColor(getContext().getResources().getColor(R.color.app_msg_weidu));
				}
			} else {
				if (infoData.learnStatus.equals("1")) {
					viewHolder.titleTv.setTextColor(getContext().getResources().getColor(R.color.app_black));
					viewHolder.infoTv.setTextColor(getContext().getResources().getColor(R.color.app_gray));
				} else {
					viewHolder.titleTv.setTextColor(getContext().getResources().getColor(R.color.app_msg_weidu));
					viewHolder.infoTv.setTextColor(getContext().getResources().getColor(R.color.app_msg_weidu));
				}
			}
			
		}
		return convertView;
	}

	@Override
	public void performFiltering(CharSequence prefix) {
		// Each call starts from the full list; an empty prefix keeps it that way.
		isOriginal = true;
		ArrayList<Info.InfoDataDetail> newValues;
		ArrayList<Info.InfoDataDetail> startNewValues;
		newValues = new ArrayList<Info.InfoDataDetail>();
		startNewValues = new ArrayList<Info.InfoDataDetail>();
		String prefixString;
		
		// A null or empty prefix drops any earlier matches and shows all of mList again.
		if (prefix == null || prefix.length() == 0) {
			searchList.clear();
			notifyDataSetChanged();
		} else {
			// Matching ignores case: an entry matches when its title or overview contains the
			// prefix.
			prefixString = prefix.toString().toLowerCase();
			ArrayList<Info.InfoDataDetail> values = new ArrayList<Info.InfoDataDetail>(
					mList);
			int count = values.size();
			for (int i = 0; i < count; i++) {
				String name = values.get(i).title;
				String job = values.get(i).overview;
				if (name != null) {
					name = name.toLowerCase();
				}
				if (job != null) {
					job = job.toLowerCase();
				}
				if ((name != null && name.toLowerCase().contains(prefixString))
						|| (job != null && job.contains(prefixString))) {
					if (!newValues.contains(mList.get(i))) {
						// Titles that start with the prefix are collected separately, each group
						// keeping mList order.
						if (name != null && name.startsWith(prefixString)) {
							startNewValues.add(mList.get(i));
						} else {
							newValues.add(mList.get(i));
						}
					}
				}
			}
			// Prefix matches go first. Example: prefix "ab" over titles "xab", "abc", "yab" gives
			// "abc", "xab", "yab".
			newValues.addAll(0, startNewValues);

			// If nothing matches, the shown list becomes empty (an empty mList needs no change).
			if (newValues.size() > 0) {
				isOriginal = false;
				searchList = newValues;
				notifyDataSetChanged();
			} else {
				if (mList.isEmpty()) {
					isOriginal = true;
				} else {
					isOriginal = false;
					searchList.clear();
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Cache of a row's child views, stored as the row's tag by getExView.
	 */
	static class ViewHolder {
		public ImageView preImg;
		public TextView timeTv;
		public TextView titleTv;
		public TextView infoTv;
		public ImageView playBtn;
	}

}
