/*
 * Shows one shared experience fetched by the id passed in the "infoID" extra. onCreate reads the
 * id and starts the request, and a successful reply with code 0 fills every view through setupData
 * and keeps the record in detail. Until then, or after a failure, detail stays null and the poster
 * tap does nothing. Tapping the poster info opens UserInfoActivity built from that record, and
 * tapping a picture opens PhotoViewActivity with the full picture list.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.FleaImageAdapter;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.ExperienceManager;
import com.dorritec.hrvv.param.GetExperienceDetailParam;
import com.dorritec.hrvv.result.GetExperienceDetailResult;
import com.dorritec.hrvv.utils.ImageLoader;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.TimeUtils;
import com.dorritec.hrvv.views.AbstractActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExperienceDetailActivity extends AbstractActivity {

	private TextView textTitle;
	private TextView textTime;
	private GridView gridView;
	private TextView textDesc;
	private TextView textUserName;
	private ImageView imageUserIcon;
	private TextView textUserInfo;
	private TextView textDepart;
	private TextView textPostByPhone;

	/**
	 * Read from the "infoID" extra in onCreate before the request; a missing extra leaves it null
	 * and it is sent as is.
	 */
	private String shareId;
	private TextView dialPhone;
	private FleaImageAdapter adapter;
	/**
	 * Built with Arrays.asList in setupData, so it has a fixed size; stays null when the record
	 * has no pictures.
	 */
	private List<String> images;

	private GetExperienceDetailResult.ExperienceDetail detail;

	public ExperienceDetailActivity() {
		super(R.layout.activity_experience_detail);
	}

	@Override
	protected void initComponents() {
		textTitle = findView(R.id.activity_flea_market_detail_text_title);
		textTime = findView(R.id.activity_flea_market_detail_text_time);
		gridView = findView(R.id.activity_flea_market_detail_grid_view);
		textDesc = findView(R.id.activity_flea_market_detail_text_desc);
		textUserName = findView(R.id.activity_flea_market_detail_text_username);
		imageUserIcon = findView(R.id.activity_flea_market_detail_image_icon);
		textUserInfo = findView(R.id.activity_flea_market_detail_text_userinfo);
		textDepart = findView(R.id.activity_flea_market_detail_text_depart);
		textPostByPhone = findView(R.id.activity_flea_market_detail_text_postby_phone);

		textUserInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPeopleUI();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter exists only when the record had pictures and the load succeeded, so
				// taps before that are ignored.
				if (adapter != null) {
					String item = (String) adapter.getItem(position);
					Intent i = new Intent(ExperienceDetailActivity.this, PhotoViewActivity.class);
					// The list is copied because putStringArrayListExtra takes an ArrayList and
					// images comes from Arrays.asList.
					ArrayList<String> tempArray = new ArrayList<String>(images);
					i.putStringArrayListExtra("hrvv.intent.flea.to.show.images", tempArray);
					startActivity(i);

				}
			}
		});
	}

	/**
	 * Uses detail from the last successful load; a tap before data arrives, or after the load
	 * failed, does nothing.
	 */
	private void showPeopleUI() {
		if (detail == null) {
			return;
		}
		// Copies the poster fields from the loaded record into a People object that
		// UserInfoActivity receives as an extra.
		People people = new People();
		people.userId = detail.loginId;
		people.userName = detail.postedby;
		people.photo = detail.postPhoto;
		people.deptName = detail.postDeptName;
		Intent i = new Intent(this, UserInfoActivity.class);
		i.putExtra("hrvv.intent.contact.to.user.info", people);
		startActivity(i);
	}

	private void setupData(GetExperienceDetailResult.ExperienceDetail detail) {
		// Stored first so showPeopleUI can use the record once the views are filled.
		this.detail = detail;
		textTitle.setText(detail.title);
		textTime.setText(TimeUtils.getTimeFormString(this, detail.insertTime));
		textDesc.setText(detail.description);
		textUserName.setText(detail.postedby);
		ImageLoader.getInstance().displayImage(detail.postPhoto, imageUserIcon,
				getResources().getDimensionPixelSize(R.dimen.user_info_flea_header_w));
		textDepart.setText(detail.postDeptName);
		textPostByPhone.setText(detail.postCellphone);

		if (!StringUtils.isNullOrEmpty(detail.picture)) {
			// The picture field is a comma-separated list, so "a.jpg,b.jpg" gives two grid items;
			// String.split drops trailing empty pieces, so "a.jpg," gives one.
			String[] pics = detail.picture.split(",");
			images = Arrays.asList(pics);
			adapter = new FleaImageAdapter(this, images, R.layout.view_flea_image_item);
			gridView.setAdapter(adapter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareId = getIntent().getStringExtra("infoID");
		loadDetailData();
	}

	private void loadDetailData() {
		GetExperienceDetailParam param = new GetExperienceDetailParam();
		param.shareId = shareId;
		ExperienceManager.getExperienceDetail(param, new ContentListener<GetExperienceDetailResult>() {

			@Override
			public void onSuccess(GetExperienceDetailResult result) {
				// On a nonzero code only the server's info text is shown; the views stay empty and
				// detail stays null.
				if (result.code == 0) {
					setupData(result.datas);
				} else {
					showShortToast(result.info);
				}
			}

			@Override
			public void onError(Throwable throwable, String errorMessage) {
				showErrorNetWork();
			}
		});
	}

	/**
	 * ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does not place
	 * the call.
	 */
	private void dialPhone(String phone) {
		Uri uri = Uri.parse("tel:" + phone);
		Intent i = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(i);
	}

}
