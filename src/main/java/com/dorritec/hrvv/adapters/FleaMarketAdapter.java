/*
 * Binds a FleaMarket listing to a row: full image, title, relative insert time and price. It also
 * sets a formatted published line and, when the layout has a status view, the status text and its
 * colour.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.FleaMarket;
import com.dorritec.hrvv.utils.TimeUtils;
import com.dorritec.hrvv.views.AbstractAdapter;
import com.dorritec.hrvv.views.ViewHolder;

import java.util.List;

public class FleaMarketAdapter extends AbstractAdapter<FleaMarket> {

	public FleaMarketAdapter(Context context, List<FleaMarket> datas, int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder holder, FleaMarket item,int position) {
		// Strips the thumbnail marker to load the full-size image, e.g. "x/9.thumb.jpg" becomes
		// "x/9". Every occurrence of the marker is removed.
		String realImage =  item.thumb.replace(".thumb.jpg", "");
	    holder.setImageByUrl(R.id.view_flea_market_item_image_view, realImage);
		holder.setText(R.id.view_flea_market_item_text_title, item.title);
		holder.setText(R.id.view_flea_market_item_text_time, TimeUtils.getTimeFormString(context, item.insertTime));
		// The price is shown exactly as stored, with no formatting applied here.
		holder.setText(R.id.view_flea_market_item_text_price, item.price);
		// flea_published is a format string that takes postedBy as its argument.
		holder.setText(R.id.view_flea_market_item_text_published, context.getResources().getString(R.string.flea_published, item.postedBy));
		// The status view is optional so one binding serves several layouts; an item that is not
		// closed gets the layout's gray back, so a reused row does not keep the red.
		if(holder.getView(R.id.view_flea_market_item_text_status) != null){
			holder.setText(R.id.view_flea_market_item_text_status, item.usingStatus2show);
			if(item.usingStatus2show.contains("关闭")){
				TextView textStatus  = holder.getView(R.id.view_flea_market_item_text_status);
				textStatus.setTextColor(context.getResources().getColor(R.color.app_red));
			}else{
				((TextView)holder.getView(R.id.view_flea_market_item_text_status)).setTextColor(context.getResources().getColor(R.color.app_gray));
			}
		}
	}
	
	
}
