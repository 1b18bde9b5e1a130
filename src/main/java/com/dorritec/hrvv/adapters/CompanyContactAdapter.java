/*
 * Shows either departments or people as text rows. When the departments list is non-null, only it
 * is shown, with an arrow on each row; otherwise the people list is shown without arrows. Both
 * lists are used as passed, not copied.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.Department;
import com.dorritec.hrvv.entries.People;

import java.util.List;

public class CompanyContactAdapter extends BaseAdapter{

	private Context context;
	private List<Department> departments;
	private List<People> peoples;
	public CompanyContactAdapter(Context context,List<Department> departments,List<People> peoples){
		this.context = context;
		this.departments = departments;
		this.peoples = peoples;
	}
	/**
	 * Removes only from the people list, so the display changes only when departments is null.
	 */
	public void removeItem(People people) {
		peoples.remove(people);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A non-null departments list takes priority even when it is empty, which gives zero rows.
		// When departments is null, peoples must be non-null.
		return departments!=null?departments.size():peoples.size();
	}

	@Override
	public Object getItem(int position) {
		return departments!=null?departments.get(position):peoples.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null){
			convertView = View.inflate(context,R.layout.view_item_text_arrow, null);
			viewHolder = new ViewHolder();
			viewHolder.textTitle = (TextView) convertView.findViewById(R.id.view_item_text_title);
			viewHolder.viewArrow = convertView.findViewById(R.id.view_item_text_arrow);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Object data = getItem(position);
		// The arrow and the text source are chosen per item by its runtime type.
		if(data instanceof Department) {
			viewHolder.viewArrow.setVisibility(View.VISIBLE);
			viewHolder.textTitle.setText(((Department)data).deptName);
		} else {
			viewHolder.viewArrow.setVisibility(View.GONE);
			viewHolder.textTitle.setText(((People)data).userName);
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView textTitle;
		private View viewArrow;
	}
	
	
}
