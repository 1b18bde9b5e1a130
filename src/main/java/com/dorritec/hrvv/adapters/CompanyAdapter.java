/*
 * Lists company entries, each row showing a background, an icon, a title and an unread-count
 * badge. The drawable and string names stored in CompanyAction are resolved to resource ids at
 * bind time. Clicks on a row's background layout go to the OnCompanyItemClick listener together
 * with this adapter. Two lists are kept: companys is what is displayed, and originCompanys is the
 * list from the last setCompanys call.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.CompanyAction;
import com.dorritec.hrvv.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CompanyAdapter extends BaseAdapter{

	private Context context;
	private List<CompanyAction> companys;
	private List<CompanyAction> originCompanys;
	public CompanyAdapter(Context context,List<CompanyAction> companys){
		this.context = context;
		// A null list becomes an empty one so getCount works; originCompanys stays null until
		// setCompanys is called.
		this.companys = companys == null ? new ArrayList<CompanyAction>():companys;
	}
	
	/**
	 * Sets both the shown list and the origin list, so this call decides what getOriginCompanys
	 * later returns.
	 */
	public void setCompanys(List<CompanyAction> companys) {
		this.originCompanys = companys;
		this.companys = companys;
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces only the shown list, keeping originCompanys. The list must not be null, since
	 * getCount calls size on it.
	 */
	public void setNewCompanys(List<CompanyAction> companys) {
		this.companys = companys;
		notifyDataSetChanged();
	}
	
	private OnCompanyItemClick listener;
	
	public OnCompanyItemClick getListener() {
		return listener;
	}

	public void setListener(OnCompanyItemClick listener) {
		this.listener = listener;
	}
	public static interface OnCompanyItemClick {
		public void onCompanyItem(CompanyAdapter adatper,CompanyAction a);
	}
	
	public List<CompanyAction> getCompanys() {
		return companys;
	}
	
	public List<CompanyAction> getOriginCompanys() {
		return originCompanys;
	}

	@Override
	public int getCount() {
		return companys.size();
	}

	@Override
	public Object getItem(int position) {
		return companys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = View.inflate(context, R.layout.view_item_company, null);
		}
		final CompanyAction company = (CompanyAction) getItem(position);
		RelativeLayout layoutBg = (RelativeLayout) convertView.findViewById(R.id.view_item_company_layout_bg);
		// A new listener is made on every bind, capturing this row's company, so a recycled view
		// reports the item it now shows.
		layoutBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onCompanyItem(CompanyAdapter.this, company);
				}
			}
		});
		ImageView imageIcon = (ImageView) convertView.findViewById(R.id.view_item_company_image_icon);
		TextView textTitle = (TextView) convertView.findViewById(R.id.view_item_company_text_title);
		TextView textNewMessage = (TextView) convertView.findViewById(R.id.viewe_item_company_text_new_message);
		// An unReadNum of 3 shows the badge with "3"; zero hides the badge.
		if(company.unReadNum!=0){
			textNewMessage.setVisibility(View.VISIBLE);
			textNewMessage.setText(company.unReadNum!=0?""+company.unReadNum:"");
		}else{
			textNewMessage.setVisibility(View.GONE);
		}
		// getIdentifier returns 0 when no drawable of that name exists in the app package.
		int bgResid = context.getResources().getIdentifier(company.background, "drawable", context.getPackageName());
		layoutBg.setBackgroundResource(bgResid);
		int imageResid = context.getResources().getIdentifier(company.icon, "drawable", context.getPackageName());
		imageIcon.setImageResource(imageResid);
		// A non-empty titleNetwork is shown as is. Otherwise title is taken as a string resource
		// name, so "abc" resolves to R.string.abc.
		if (StringUtils.isNullOrEmpty(company.titleNetwork)) {
			int titleResid = context.getResources().getIdentifier(company.title, "string", context.getPackageName());
			textTitle.setText(titleResid);			
		} else {
			textTitle.setText(company.titleNetwork);		
		}
		return convertView;
	}

	
	
}
