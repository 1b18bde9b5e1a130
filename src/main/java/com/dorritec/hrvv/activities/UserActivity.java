/*
 * Shows the details of a contact passed as a serializable intent extra and lets the user dial it.
 * onCreate copies the contact's fields into text views that initComponents has already looked up.
 * Tapping any of the four phone views calls dialPhone, which collects the contact's non-empty
 * telephone and cellphone values. If there are any, it shows them in a list dialog; picking one
 * opens the dialer with that number, and otherwise a "no phone" toast appears.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.SimpleAdapter;
import com.dorritec.hrvv.entries.Contact;
import com.dorritec.hrvv.entries.MenuItem;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.ShowListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人界面详细
 * 
 *
 */
public class UserActivity extends AbstractActivity implements View.OnClickListener{
	 //性別
	private TextView vNameTv,vGenderTv,vBirthdayTv,vRegionTv;
	//邮箱，部门
	private TextView vEmailTv,vBumenTv;
	//工号
	private TextView vGonghaoTv;
	private TextView vGuHuaTv,vPhoneTv,vPhone1Tv,vPhone2Tv,vPhone3Tv;
	/**
	 * Set once in onCreate and read by onClick, so every tap dials numbers from the contact this
	 * screen was opened with.
	 */
	private Contact mContact;
	
	public UserActivity() {
		super(R.layout.activity_user);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the extra is missing, mContact is null and the next line throws a
		// NullPointerException.
		mContact=(Contact) getIntent().getSerializableExtra("hrvv.action.contacts.to.user");
		vNameTv.setText(mContact.value);
		vGenderTv.setText(mContact.gender);
		vBirthdayTv.setText(mContact.birthday);
		// The region view shows the contact's position field.
		vRegionTv.setText(mContact.position);
		vEmailTv.setText(mContact.mail);
		vBumenTv.setText(mContact.department);
		vGonghaoTv.setText(mContact.userCode);
		vGuHuaTv.setText(mContact.telephone);
		vPhoneTv.setText(mContact.cellphone);
		vPhone1Tv.setText(mContact.telephone1);
		vPhone2Tv.setText(mContact.telephone2);
		vPhone3Tv.setText(mContact.telephone3);
	}

	@Override
	protected void initComponents() {
		vNameTv=findView(R.id.userSetting_textView_userName);
		vGenderTv=findView(R.id.userSetting_textView_gender);
		vBirthdayTv=findView(R.id.userSetting_textView_birthday);
		vRegionTv=findView(R.id.userSetting_textView_region);
		vEmailTv=findView(R.id.userSetting_textView_email);
		vBumenTv=findView(R.id.userSetting_textView_bumen);
		vGonghaoTv=findView(R.id.userSetting_textView_gonghao);
		vGuHuaTv=findView(R.id.userSetting_textView_guhua);
		vPhoneTv=findView(R.id.userSetting_textView_phone);
		vPhone1Tv=findView(R.id.userCompanyInfo_textView_Dianhua1);
		vPhone2Tv=findView(R.id.userCompanyInfo_textView_Dianhua2);
		vPhone3Tv=findView(R.id.userCompanyInfo_textView_Dianhua3);
		// Only these four views get the listener, and onClick's switch matches exactly their ids.
		vPhoneTv.setOnClickListener(this);
		vPhone1Tv.setOnClickListener(this);
		vPhone2Tv.setOnClickListener(this);
		vPhone3Tv.setOnClickListener(this);
	}
	
	/**
	 * 拨打电话
	 * 
	 * @param contact
	 */
	protected void dialPhone(final Contact contact) {
		// Order is telephone first, then cellphone. For example, an empty telephone and cellphone
		// "123" give a one-item list ["123"]. telephone1 to telephone3 are never offered,
		// whichever view was tapped.
		final List<String> texts=new ArrayList<String>();
		if(!StringUtils.isNullOrEmpty(contact.telephone)){
			texts.add(contact.telephone);
		}
		if(!StringUtils.isNullOrEmpty(contact.cellphone)){
			texts.add(contact.cellphone);
		}
		// texts is never null here, so this branch depends only on whether both numbers were null
		// or empty.
		if(texts!=null && texts.size() > 0){
			dialPhoneDialog(texts, contact.value);
		}else{
			UIUtils.showShortMessage(this, R.string.contacts_no_phone);
		}
	}

	private void dialPhoneDialog(final List<String> texts,String name) {
		ShowListDialog dialog = new ShowListDialog();
		List<MenuItem> items = new ArrayList<MenuItem>();
		MenuItem item;
		// Items are built in the same order as texts, so a clicked list position indexes straight
		// back into texts.
		for(String text : texts){
			item = new MenuItem();
			item.label = text;
			items.add(item);
		}
		dialog.setTitle(name);
		dialog.setAdapter(new SimpleAdapter(this,items));
		dialog.setOnListItemClickListener(new ShowListDialog.OnListItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Uri uri = Uri.parse("tel:"+texts.get(position));
				final Intent i = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(i);
			}
		});
		dialog.show(getSupportFragmentManager());
	}

	@Override
	public void onClick(View arg0) {
		// Every matched id leads to the same dialPhone call, so the view tapped does not change
		// the choices offered.
		switch (arg0.getId()) {
		case R.id.userCompanyInfo_textView_Dianhua1:
			dialPhone(mContact);
			break;
			
		case R.id.userCompanyInfo_textView_Dianhua2:
			dialPhone(mContact);
			break;
			
		case R.id.userCompanyInfo_textView_Dianhua3:
			dialPhone(mContact);
			break;
		case R.id.userSetting_textView_phone:
			dialPhone(mContact);
			break;
		}
		
	}
	
}
