/*
 * Lists news items, each row showing an icon loaded by ImageLoader, a title, an overview and a
 * formatted date. setAdapter replaces the backing list and addList appends to it, and both refresh
 * the list; getNews hands out that same list.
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
import com.dorritec.hrvv.entries.News;
import com.dorritec.hrvv.utils.ImageLoader;
import com.dorritec.hrvv.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter{

	private List<News> news;
	private Context context;
	private LayoutInflater inflater;

	public NewsAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		news = new ArrayList<News>();
	}

	public void setAdapter(List<News> news) {
		// The given list is kept, not copied, so later addList calls also append to the caller's
		// list.
		this.news = news;
		notifyDataSetChanged();
	}

	public List<News> getNews() {
		return news;
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when no recycled view is given; the child views are looked up
		// again on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_news_list_item, parent, false);
		} 
		News news = (News)getItem(position);
		ImageView imageIcon = (ImageView)convertView.findViewById(R.id.view_news_list_item_image_icon);
		TextView textTitle = (TextView)convertView.findViewById(R.id.view_news_list_item_text_title);
		TextView textOverview = (TextView)convertView.findViewById(R.id.view_news_list_item_text_overview);
		TextView textDate = (TextView)convertView.findViewById(R.id.view_news_list_item_text_date);
		ImageLoader.getInstance().displayImage(news.icon, imageIcon);
		textTitle.setText(news.title);
		textOverview.setText(news.overview);
		textDate.setText(TimeUtils.getTimeFormString(context, news.time));
		return convertView;
	}

	public void addList(List<News> news) {
		this.news.addAll(news);
		notifyDataSetChanged();
	}
}
