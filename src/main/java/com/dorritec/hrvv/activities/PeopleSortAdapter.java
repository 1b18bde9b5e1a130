/*
 * Turns a list of people into rows for a sorted people chooser. Rows are grouped by the first
 * character of each person's sort letters. Only the first row of each group shows a letter header,
 * found by pairing getSectionForPosition with getPositionForSection. When a search key is set, a
 * company-department subtitle appears with the matching part highlighted. updateListView swaps in
 * a new list and key, then redraws.
 */
package com.dorritec.hrvv.activities;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.utils.StringUtils;

import java.util.List;

public class PeopleSortAdapter extends BaseAdapter {
	private Context mContext;
	private List<People> list = null;
	private String searchKey;

	public PeopleSortAdapter(Context mContext, List<People> list, String searchKey) {
		this.mContext = mContext;
		this.list = list;
		this.searchKey = searchKey;
	}
	public PeopleSortAdapter(Context mContext, List<People> list) {
		// An empty search key means getView hides the subtitle and draws names in black.
		this(mContext,list,"");
	}

	public void updateListView(List<People> list) {
		updateListView(list, "");
	}

	public void updateListView(List<People> list, String searchKey) {
		this.list = list;
		this.searchKey = searchKey;
		notifyDataSetChanged();
	}

	public void clear() {
		// This empties the list object held by reference, so the caller's list is emptied too.
		list.clear();
		notifyDataSetInvalidated();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.view_people_chooser, parent,false);
			viewHolder.textTitle = (TextView) view.findViewById(R.id.view_people_chooser_text_name);
			viewHolder.textSubTitle = (TextView) view.findViewById(R.id.view_people_chooser_text_sub_name);
			viewHolder.textLetter = (TextView) view.findViewById(R.id.view_people_chooser_group_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final People people = list.get(position);
		int section = getSectionForPosition(position);

		// The header shows only on the first row of its section; for example, sort letters A, A, B
		// give headers on rows 0 and 2 only.
		if (position == getPositionForSection(section)) {
			viewHolder.textLetter.setVisibility(View.VISIBLE);
			viewHolder.textLetter.setText(people.getSortLetters());
		} else {
			viewHolder.textLetter.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(searchKey)) {
			viewHolder.textSubTitle.setVisibility(View.VISIBLE);
			String title = people.companyName + "-" + people.deptName;
			// Matching ignores case; for example, title Head-Sales with key sal gives start 5 and
			// end 8, so characters 5 to 7 take the fixed ARGB color.
			if (title.toLowerCase().contains(searchKey.toLowerCase())) {
				int start = StringUtils.indexOfIgnoreCase(title, searchKey);
				int end = start + searchKey.length();
				SpannableString ss = new SpannableString(title);
				ss.setSpan(new ForegroundColorSpan(0xFF446DAB), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				viewHolder.textSubTitle.setText(ss);
			} else {
				// Without a match, the title takes the search color and the subtitle is shown
				// uncolored.
				viewHolder.textTitle.setTextColor(mContext.getResources().getColor(R.color.search_color));
				viewHolder.textSubTitle.setText(people.companyName + "-" + people.deptName);
			}
		} else {
			viewHolder.textTitle.setTextColor(mContext.getResources().getColor(R.color.app_black));
			viewHolder.textSubTitle.setVisibility(View.GONE);
		}

		viewHolder.textTitle.setText(people.userName);
		return view;

	}

	final static class ViewHolder {
		TextView textLetter;
		TextView textTitle;
		TextView textSubTitle;
	}

	public int getSectionForPosition(int position) {
		// Returns the char code of the first sort character as given; for example, 'B' gives 66.
		return list.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			// Only the list entry's first char is upper-cased, while section is compared as passed
			// in; -1 comes back when no entry matches.
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}
}
