/*
 * Shows picture file names from one directory as thumbnails with optional tick marks, and keeps
 * the chosen pictures as full paths (dirPath + "/" + name) in selectedImage. An item equal to
 * "takpicture" is drawn as a take-picture tile with no tick. Clicking a picture toggles its
 * selection when showSelect is on. Every click, the take-picture tile included, is then passed to
 * the listener with the raw item name, not the full path.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractAdapter;
import com.dorritec.hrvv.views.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChoosePictureAdapter extends AbstractAdapter<String>{

	private String dirPath;
	private boolean showSelect;
	
	/**
	 * Defaults showSelect to true, so ticks are shown and clicks change the selection.
	 */
	public ChoosePictureAdapter(Context context, List<String> datas, int itemLayoutId,String dirPath) {
		this(context, datas, itemLayoutId, dirPath, true);
	}

    public ChoosePictureAdapter(Context context, List<String> datas, int itemLayoutId,String dirPath,boolean showSelect) {
        super(context, datas, itemLayoutId);
        this.dirPath = dirPath;
        this.showSelect = showSelect;
    }
    /**
     * 选择照片
     */
    public List<String> selectedImage = new ArrayList<String>();
 
    public void clearSelectedImage() {
        selectedImage.clear();
    }

    /**
     * Returns the field itself, so callers that change this list also change which ticks convert
     * shows.
     */
    public List<String> getSelectedImage() {
		return selectedImage;
	}

	public static interface OnChoosePictureItemClickListener {
        public void onChoosePictureItemClick(String imgPath);
    }

    private OnChoosePictureItemClickListener listener;

    
	public OnChoosePictureItemClickListener getListener() {
		return listener;
	}

	public void setListener(OnChoosePictureItemClickListener listener) {
		this.listener = listener;
	}

	@Override
    public void convert(ViewHolder holder, final String item, int position) {
    	final ImageView selectView = holder.getView(R.id.view_choose_picture_item_button_select);
    	final ImageView imageView = holder.getView(R.id.view_choose_picture_item_image);
    	if(item.equals("takpicture")) {
  		  imageView.setImageResource(R.drawable.publish_add_image_take);
  		  selectView.setVisibility(View.GONE);
    	} else {
    		// Selection is matched on this exact full string. For example, dirPath "/a" and item
    		// "b.jpg" give "/a/b.jpg", so the same dirPath must be used for a stored path to show
    		// as selected.
    		final String url = dirPath+"/"+item;
    		if(showSelect) {
    			selectView.setVisibility(View.VISIBLE);
        		if (selectedImage.contains(url)) {
    				//选择了
        			holder.setImageResource(R.id.view_choose_picture_item_button_select , R.drawable.pictures_selected);
        		} else {
        			holder.setImageResource(R.id.view_choose_picture_item_button_select , R.drawable.picture_unselected);
        		}
    		} else {
    			selectView.setVisibility(View.GONE);
    		}
    		holder.setImageByUrl(R.id.view_choose_picture_item_image, url);
    	} 
        // A new listener is attached on every bind, replacing the one left on a recycled view, so
        // each click refers to this row's item.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(!item.equals("takpicture")) {
            		if(showSelect) {
            			String url = dirPath+"/"+item;
            			if (selectedImage.contains(url)) {
        					selectedImage.remove(url);
        	                selectView.setImageResource(R.drawable.picture_unselected);
        	                imageView.setColorFilter(null);
        				} else {
        					// At most six paths are held. With six already selected, a new pick is
        					// refused with a short message and nothing changes, while deselecting
        					// always works.
        					if (selectedImage.size() < 6) {
        						selectedImage.add(url);
        						selectView.setImageResource(R.drawable.pictures_selected);
        						imageView.setColorFilter(Color.parseColor("#77000000"));
        	                } else {
        	                	UIUtils.showShortMessage(context, R.string.at_least_6);
        	                }
        				}
        			}
            	} 
                // Called after any selection change, and also when showSelect is off or the tile
                // is "takpicture".
                if (listener != null) {
                    listener.onChoosePictureItemClick(item);
                    
                }
            }
        });
    }

}
