/*
 * Shows one contact's details from a People object passed in the intent. Tapping a phone or mail
 * row dials that number or starts an e-mail. onCreate reads the extra after super.onCreate and
 * then fills the views, so the views bound in initComponents must exist before setupData runs.
 * Each dial or mail then adds the person to the recent-people cache.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.utils.HrvvUtils;
import com.dorritec.hrvv.utils.ImageLoader;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.views.AbstractActivity;

/**
 * 讯录详情
 *
 */
public class UserInfoActivity extends AbstractActivity implements View.OnClickListener{
	
	private ImageView imageBg, imageHeader, imageSex;
	private TextView textName, textCellphone, textTelephone, textMail;
	private TextView textTelephone2, textTelephone3;
	private TextView textUserCode, textUserDuty, textDeptName;
	private People people;
	
	public UserInfoActivity() {
		super(R.layout.activity_user_info);
	}

	@Override
	protected void initComponents() {
		imageBg = findView(R.id.activity_user_info_image_bg);
		imageHeader = findView(R.id.activity_user_info_image_header);
		textName = findView(R.id.activity_user_info_text_name);
		imageSex = findView(R.id.activity_user_info_image_sex);
		textCellphone = findView(R.id.activity_user_info_text_cellphone);
		textTelephone = findView(R.id.activity_user_info_text_telephone);
		textTelephone2 = findView(R.id.activity_user_info_text_telephone2);
		textTelephone3 = findView(R.id.activity_user_info_text_telephone3);
		textMail = findView(R.id.activity_user_info_text_mail);
		textUserCode = findView(R.id.activity_user_info_text_user_code);
		textUserDuty = findView(R.id.activity_user_info_text_user_duty);
		textDeptName = findView(R.id.activity_user_info_text_dept_name);
		View vCellPhone = findView(R.id.activity_user_info_layout_cellphone);
		View vTelePhone = findView(R.id.activity_user_info_layout_telephone);
		View vTelePhone2 = findView(R.id.activity_user_info_layout_telephone2);
		View vTelePhone3 = findView(R.id.activity_user_info_layout_telephone3);
		View vMail = findView(R.id.activity_user_info_layout_mail);
		// All five rows share this activity as their click handler; onClick tells them apart by
		// view id.
		vCellPhone.setOnClickListener(this);
		vTelePhone.setOnClickListener(this);
		vTelePhone2.setOnClickListener(this);
		vTelePhone3.setOnClickListener(this);
		vMail.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// setupData and onClick both read this object.
		people = (People) intent.getSerializableExtra("hrvv.intent.contact.to.user.info");
		setupData();
	}

	private void setupData() {
		// A missing photo shows the default icon; otherwise the loader is given the header width
		// in pixels.
		if (!StringUtils.isNullOrEmpty(people.photo)) {
			ImageLoader.getInstance().displayImage(people.photo, imageHeader, 
					getResources().getDimensionPixelSize(R.dimen.user_info_image_header_w));
		} else {
			imageHeader.setImageResource(R.drawable.man_icon);
		}
		
		textName.setText(people.userName);
		// Only gender "1" shows the male icon. "0", an empty value or null all show the female
		// one.
		imageSex.setImageResource(!TextUtils.isEmpty(people.gender) && (people.gender.equals("1")) ? 
				R.drawable.user_gender_male : R.drawable.user_gender_female);
		textCellphone.setText(people.cellphone);
		textTelephone.setText(people.telephone1);
		textTelephone2.setText(people.telephone2);
		textTelephone3.setText(people.telephone3);
		textMail.setText(people.mail);
		textUserCode.setText(people.userCode);
		textUserDuty.setText(people.userDuty);
		textDeptName.setText(people.deptName);
	}

	@Override
	public void onClick(View v) {
		// An empty field returns at once, so tapping an empty row neither dials nor adds the
		// person to recents.
		switch (v.getId()) {
		case R.id.activity_user_info_layout_cellphone:
			if (!StringUtils.isNullOrEmpty(people.cellphone)) {
				HrvvUtils.dialPhone(this, people.cellphone);
			} else {
				return;
			}
			break;
		case R.id.activity_user_info_layout_telephone:
			if (!StringUtils.isNullOrEmpty(people.telephone1)) {
				HrvvUtils.dialPhone(this, people.telephone1);
			} else {
				return;
			}
			break;
		case R.id.activity_user_info_layout_telephone2:
			if (!StringUtils.isNullOrEmpty(people.telephone2)) {
				HrvvUtils.dialPhone(this, people.telephone2);
			} else {
				return;
			}
			break;
		case R.id.activity_user_info_layout_telephone3:
			if (!StringUtils.isNullOrEmpty(people.telephone3)) {
				HrvvUtils.dialPhone(this, people.telephone3);
			} else {
				return;
			}
			break;
		case R.id.activity_user_info_layout_mail:
			if (!StringUtils.isNullOrEmpty(people.mail)) {
				HrvvUtils.sendMail(this, people.mail);
			} else {
				return;
			}
			break;
		}
		
		// 将此联系人加入缓存文件
		HrvvUtils.addRecentPeople(this, people);
	}
	
}
