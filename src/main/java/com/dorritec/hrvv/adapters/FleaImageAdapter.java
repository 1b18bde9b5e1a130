/*
 * Shows image URLs in a three-per-row grid with an optional delete button on each image. The cell
 * size is computed from the display width on every bind. The delete button is shown only while an
 * OnDeleteImageListener is set.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.utils.DisplayUtil;
import com.dorritec.hrvv.views.AbstractAdapter;
import com.dorritec.hrvv.views.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FleaImageAdapter extends AbstractAdapter<String> {

	public interface OnDeleteImageListener{
		public void onDeleteImage(String image);
	}
	
	private OnDeleteImageListener listener;
	
	public FleaImageAdapter(Context context, List<String> datas, int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}
	
	public void setListener(OnDeleteImageListener listener) {
		this.listener = listener;
	}

	@Override
	public void convert(ViewHolder holder,final String item,final int position) {
		ImageView imageView = holder.getView(R.id.view_flea_image_item_image);
		int margin = (int)context.getResources().getDimension(R.dimen.app_margin);
		int screenWidth = DisplayUtil.getDisplayWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.app_flea_margin);
		// Three square cells share the width left after the flea margin and two gaps. For example,
		// a 1080 px display less a 60 px margin leaves 1020, and with a 20 px gap each cell is
		// (1020 - 40) / 3 = 326 px.
		int width = (screenWidth - margin*2)/3;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		
		params.width=width;
		params.height=width;
		
		imageView.setLayoutParams(params);
		holder.setImageByUrl(R.id.view_flea_image_item_image, item);
		
		ImageView imageDelete = holder.getView(R.id.view_flea_image_item_delete);
		if(listener != null){
			imageDelete.setVisibility(View.VISIBLE);
		}else{
			imageDelete.setVisibility(View.GONE);
		}
		
		imageDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so clearing it after binding makes a tap do
				// nothing until the next bind hides the button.
				if(listener != null){
					listener.onDeleteImage(item);
				}
			}
		});
	}
	
	public ArrayList<String> getPhotoPaths(){
		return null;
	}

}
