/*
 * Binds sign records into rows showing the class, sign status, time and address, plus an optional
 * remark and an optional thumbnail. Tapping the thumbnail opens ShowWebImageActivity. It passes a
 * full-image URL made by removing ".thumb.jpg" from the thumbnail URL.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.activities.ShowWebImageActivity;
import com.dorritec.hrvv.entries.SignList;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.views.AbstractAdapter;
import com.dorritec.hrvv.views.ViewHolder;

import java.util.List;

public class SignListAdapter extends AbstractAdapter<SignList> {

	public SignListAdapter(Context context, List<SignList> datas,
			int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder holder, final SignList item, int position) {
		
		// A null or empty class shows as an empty string.
		holder.setText(R.id.view_sign_list_text_class, StringUtils.isNullOrEmpty(item.classes)?"":item.classes);
		holder.setText(R.id.view_sign_list_text_class_type, item.signStatus);
		holder.setText(R.id.view_sign_list_text_time, item.signTime);
		holder.setText(R.id.view_sign_list_text_address, item.addressRemark);
		
		View layoutRemark = holder.getView(R.id.view_sign_list_layout_remark);
		
		// The remark block is hidden when there is no description. Both branches set visibility
		// because rows are recycled.
		if (StringUtils.isNullOrEmpty(item.description)) {
			layoutRemark.setVisibility(View.GONE);
		}else {
			layoutRemark.setVisibility(View.VISIBLE);
			holder.setText(R.id.view_sign_list_text_remark, item.description);
		}
		ImageView imagePhoto = holder.getView(R.id.view_sign_list_image_photo);
		
		// The thumbnail shows and becomes clickable only when pictureThumb is non-empty. Otherwise
		// it is hidden.
		if (!StringUtils.isNullOrEmpty(item.pictureThumb)) {
			imagePhoto.setVisibility(View.VISIBLE);
			holder.setImageByUrl(R.id.view_sign_list_image_photo, item.pictureThumb);
			imagePhoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new  Intent();    
				    // Example: "img/42.thumb.jpg" becomes "img/42". Every occurrence of
				    // ".thumb.jpg" is removed.
				    intent.putExtra("webImageUrl", item.pictureThumb.replace(".thumb.jpg", ""));  
				    intent.setClass(context, ShowWebImageActivity.class); 
				    
		    		context.startActivity(intent);
				}
			});
		}else {
			imagePhoto.setVisibility(View.GONE);
		}
	}
	


}
