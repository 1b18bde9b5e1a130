/*
 * Lists Fan entries with a rounded company photo, nickname and a toggle icon, and keeps a
 * per-position selected flag in a map rebuilt from each fan's usingStatus when items are appended.
 * Tapping the icon does not change the flag here; it reports the position, fan id and the
 * requested new state string to an IToggleStateListener set by the caller. getExView reads the map
 * on each bind, and callers can read or replace it through getIsSelected and setIsSelected.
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

import java.util.HashMap;
import java.util.List;

public class UserFanListAdapter extends AdapterBase<Fan> {


	/**
	 * String states sent to the listener: STATE_GUANZHU when the row is not selected,
	 * STATE_NOTHING when it is.
	 */
	public final static String STATE_GUANZHU = "1";
	/**
	 * Int form of the selected state; appendToList compares usingStatus with the literal 1, which
	 * matches this value.
	 */
	public static final int STATE_GUANZHU_CODE = 1;
	public final static String STATE_NOTHING = "0";

	private IToggleStateListener toggleStateListener;
	/**
	 * Keyed by list position rather than fan id, so it has to be rebuilt whenever positions
	 * change.
	 */
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	/**
	 * Same default drawable for every load state as the other lists, with a RoundedBitmapDisplayer
	 * that rounds corners at a 100-pixel radius.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.app_default_img)
	.showImageOnFail(R.drawable.app_default_img)
	.showImageOnLoading(R.drawable.app_default_img)
	.cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.displayer(new RoundedBitmapDisplayer(100))
	.bitmapConfig(Bitmap.Config.RGB_565).build();


	public UserFanListAdapter(Context context) {
		super(context);
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}


	@Override
	public void appendToList(List<Fan> list) {
		if (list == null) { 
			return;
		}
		// Records the old size in the inherited field before appending, e.g. 20 rows plus 10 new
		// leaves it at 20.
		appendBeforeLength=mList.size();

		mList.addAll(list);
		
		// The whole map is rebuilt from every item, not just the new ones, so any flag changed
		// through setIsSelected or getIsSelected is reset to that item's usingStatus.
		isSelected.clear();
		for (int i = 0; i < mList.size(); i++) {
			isSelected.put(i, 1 == mList.get(i).getUsingStatus());
		}
		notifyDataSetChanged();
	}

	public void setToggleStateListener(IToggleStateListener toggleStateListener) {
		this.toggleStateListener = toggleStateListener;
	}

	@Override
	protected View getExView(final int position, View convertView,  ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_user_fan_list, null);
			viewHolder = new ViewHolder();
			viewHolder.logoIv = (ImageView) convertView.findViewById(R.id.ImageView_item_fans_logo);
			viewHolder.companyNameTv = (TextView) convertView.findViewById(R.id.TextView_item_fans_name);
			viewHolder.selectorImg = (ImageView) convertView.findViewById(R.id.ImageView_item_fans_checkBtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Loads the logo only when the recycled row's tag differs from this fan's photo URL; the
		// tag is then updated so a later bind with the same URL skips the load.
		if (viewHolder.logoIv.getTag() == null || !viewHolder.logoIv.getTag().equals(mList.get(position).getCompanyPhoto())) {
			imageLoader.displayImage(mList.get(position).getCompanyPhoto(),viewHolder.logoIv, options);
		}
		viewHolder.logoIv.setTag(mList.get(position).getCompanyPhoto());
		viewHolder.companyNameTv.setText(mList.get(position).getCompanyNickname());
		viewHolder.selectorImg.setImageResource(getStateResId(isSelected.get(position)));
		// A new listener per bind captures this row's position; it sends the opposite of the
		// current flag, e.g. a selected row sends STATE_NOTHING.
		viewHolder.selectorImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (toggleStateListener != null) {
					toggleStateListener.onClickStateBtn(position,mList.get(position).getId(),isSelected.get(position) == true ? STATE_NOTHING : STATE_GUANZHU);
				}
			}
		});
		return convertView;
	}

	/**
	 * Selected rows show the arrow icon, unselected rows the add-attention icon.
	 */
	private int getStateResId(boolean isSelect) {
		if (isSelect) {
			return R.drawable.card_icon_arrow;
		} else {
			return R.drawable.card_icon_addattention;
		}
	}


	public static class ViewHolder {
		public ImageView logoIv;
		public TextView companyNameTv;
		public ImageView selectorImg;
	}

	/**
	 * Implemented by the caller to carry out a toggle; type is STATE_GUANZHU or STATE_NOTHING as
	 * chosen in getExView.
	 */
	public static interface IToggleStateListener {
		void onClickStateBtn(int position, String id,String type);
	}


	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

}
