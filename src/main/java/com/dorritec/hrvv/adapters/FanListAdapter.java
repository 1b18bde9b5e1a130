/*
 * Lists companies as rows with a rounded logo, a nickname and a check box, backed by AdapterBase's
 * mList. A check box starts from the company's using status unless isSelected holds an entry for
 * that position, and then the stored value wins. Logos load through the base class's imageLoader,
 * which the constructor initialises with the default configuration.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.Fan;

import java.util.HashMap;

public class FanListAdapter extends AdapterBase<Fan> {
	
	private final String STATE_GUANZHU =  "1";
	/**
	 * Keyed by row position, not by company, so the entries no longer match their rows once mList
	 * is replaced or reordered.
	 */
	private HashMap<Integer, Boolean> isSelected;
	
	private DisplayImageOptions options;
	
	
	public FanListAdapter(Context context) {
		super(context);
		
		isSelected = new HashMap<Integer, Boolean>();
		
		// The logo is drawn with a corner radius of 100 px, and RGB_565 halves bitmap memory
		// against ARGB_8888. One placeholder covers the empty, failed and loading cases.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.app_default_img)
				   .showImageOnFail(R.drawable.app_default_img).showImageOnLoading(R.drawable.app_default_img).cacheOnDisk(true)
				   .imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(100))
				   .bitmapConfig(Bitmap.Config.RGB_565).build();
		 
		// 初始化界面加载器
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	protected View getExView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.view_conjunction_company_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.logoIv = (ImageView) convertView.findViewById(R.id.ImageView_item_conjunctionCompany_logo);
			viewHolder.companyNameTv = (TextView) convertView.findViewById(R.id.TextView_item_conjunctionCompany_name);
			viewHolder.selectorCB = (CheckBox) convertView.findViewById(R.id.CheckBox_item_conjunctionCompany_checkBtn);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The logo URL is kept as the view's tag, so a recycled row that already shows the same
		// URL is not reloaded.
		if(!mList.get(position).getCompanyPhoto().equals(viewHolder.logoIv.getTag())){
			imageLoader.displayImage(mList.get(position).getCompanyPhoto(), viewHolder.logoIv, options);
		}
		viewHolder.logoIv.setTag(mList.get(position).getCompanyPhoto());
		
		viewHolder.companyNameTv.setText(mList.get(position).getCompanyNickname());
		
		// Any entry in isSelected is the user's choice, checked or not.
		boolean isChecked = isSelected.get(position) == null? false : true;
		if(!isChecked){
			// String.valueOf lets the comparison work whatever type getUsingStatus returns.
			if(STATE_GUANZHU.equals(String.valueOf(mList.get(position).getUsingStatus()))){
				viewHolder.selectorCB.setChecked(true);
			}else{
				viewHolder.selectorCB.setChecked(false);
			}
		}else{
			viewHolder.selectorCB.setChecked(isSelected.get(position));
		}
		
		
		// Runs last, so a nickname containing this fixed text is always shown checked, overriding
		// both the map and the status.
		if(mList.get(position).getCompanyNickname().contains("观致")){
			viewHolder.selectorCB.setChecked(true);
		}

		return convertView;
	}
	
	public static class ViewHolder{
		public ImageView logoIv;
		public TextView companyNameTv;
		public CheckBox selectorCB;
	}

	/**
	 * Returns the live map, so a caller's changes take effect on the next getView.
	 */
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}
	

}
