/*
 * Shows the copy-to recipients of an approval as avatars with names; an entry whose userId is
 * "icon" is drawn as an add button instead of a person. Tapping the add button asks the hosting
 * BaseApprovalActivity to open its picker, with onImageClick as the fallback. Tapping a person
 * removes them from this adapter and from the host's lists, or calls onPeopleRemove when the host
 * is another type. The list passed to the constructor is used directly and changed in place by
 * addPeople and by removals.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.activities.BaseApprovalActivity;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.utils.ImageLoader;

import java.util.List;

//审批中的抄送
public class ApprovalCopyAdapter extends BaseAdapter{
	private Context context;
	private List<People> peoples;
	public ApprovalCopyAdapter(Context context,List<People> peoples) {
		this.context = context;
		this.peoples = peoples;
	}
	/**
	 * Inserts just before the current last element, so an entry kept at the end, such as the add
	 * icon, stays last. The list must not be empty: with size 0 the index is -1 and List.add
	 * throws IndexOutOfBoundsException.
	 */
	public void addPeople(People people){
		peoples.add(peoples.size()-1,people);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return peoples.size();
	}
	@Override
	public People getItem(int position) {
		return peoples.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_copy,null);
			viewHolder = new ViewHolder();
			viewHolder.imagePeople = (ImageView) convertView.findViewById(R.id.view_item_image_people);
			viewHolder.textName = (TextView) convertView.findViewById(R.id.view_item_text_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Holders are reused across rows, so each branch sets the image, the name text and the
		// click listener, replacing whatever the previous row left.
		final People data = getItem(position);
		if(data.userId.equals("icon")) {
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.copy_add_normal,viewHolder.imagePeople,R.drawable.man_icon,context.getResources().getDimensionPixelSize(R.dimen.sign_copy_icon_wh));
            viewHolder.imagePeople.setImageResource(R.drawable.copy_add_normal);
			viewHolder.textName.setText("");
			viewHolder.imagePeople.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Any Throwable, from the cast or from loadDevelopmentUI itself, falls through
					// to onImageClick, so a subclass can supply the add action for other hosts.
					try {
						BaseApprovalActivity activity = (BaseApprovalActivity) context;
						activity.loadDevelopmentUI(view);
					} catch (Throwable throwable) {
						throwable.printStackTrace();
						onImageClick(view);
					}
				}
			});
		} else {
			ImageLoader.getInstance().displayImage(data.photo,viewHolder.imagePeople,R.drawable.man_icon,context.getResources().getDimensionPixelSize(R.dimen.sign_copy_icon_wh));
			viewHolder.textName.setText(data.userName);
			viewHolder.imagePeople.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Removes the person from the activity's name and id lists as well as from
					// this adapter, so all three stay in step. Screens that are no
					// BaseApprovalActivity keep their own lists and override onPeopleRemove.
					try {
						BaseApprovalActivity activity = (BaseApprovalActivity) context;
						activity.copyPeopleNames.remove(data.userName);
						activity.copyPeopleUserIds.remove(data.userId);
					} catch (ClassCastException e) {
						onPeopleRemove(data);
					}
					// Runs in both cases, after the host-side cleanup. List.remove(Object) uses
					// equals and drops only the first match, so two people with the same name lose
					// just one name entry in the host.
					peoples.remove(data);
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}
	/**
	 * Empty hooks for subclasses. onImageClick runs only when opening the picker throws, and
	 * onPeopleRemove only when the context is not a BaseApprovalActivity.
	 */
	public void onImageClick(View v) {}
	public void onPeopleRemove(People people) {}
	private static class ViewHolder {
		private ImageView imagePeople;
		private TextView textName;
	}
}
