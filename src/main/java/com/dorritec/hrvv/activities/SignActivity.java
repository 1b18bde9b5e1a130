/*
 * Runs the attendance sign-in screen: it asks the server for the current Beijing time and listens
 * for location fixes, writing both into one shared AddSubmitSignParam. The record button only
 * moves on to SignPageActivity, carrying that param as an intent extra, once the date and the
 * address are both filled in. The location service is started and the listener registered in
 * onStart, and both are undone in onStop. The first valid fix, or the first fix after a "record
 * again" tap, recentres the map and redraws the single marker. Today's sign count is read from
 * preferences in onResume; SignPageActivity increments that count after a successful submit.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorritec.hrvv.MainApplication;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.baidu.LocationService;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.SignManager;
import com.dorritec.hrvv.param.AddSubmitSignParam;
import com.dorritec.hrvv.param.GetBeiJingParam;
import com.dorritec.hrvv.result.GetBeijingTimeResult;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.TimeUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.TitleView;

import java.io.File;

/**
 * 考勤页面
 */
public class SignActivity extends AbstractActivity {

	/**
	 * Shared request state: getBeiJingTime fills signDate, signWeek and signTime, and setupData
	 * fills address and addressRemark; the record button needs signDate and addressRemark to be
	 * non-empty.
	 */
	private AddSubmitSignParam param;

	private BDLocationListener listener;
	private LocationService locationService;

	private TextView textTime;
	private TextView textAddress;
	private TextView textCount;
	private Button buttonRecord;
	private Button buttonRecordAgain;
	private MapView mapView;

	private BaiduMap baiduMap;

	/**
	 * Together with isRecordAgain, this gates map recentring and marker redraw; other valid fixes
	 * only refresh the address text and param.
	 */
	private boolean isFirstLoc = true;
	private boolean isRecordAgain = false;
	/**
	 * The marker currently shown; it is removed before a new one is added, so the map holds at
	 * most one sign marker.
	 */
	private Overlay overlay;

	public SignActivity() {
		super(R.layout.activity_sign);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		param = new AddSubmitSignParam();
		// Without a data connection no request is sent, so signDate stays empty and the record
		// button shows the time error.
		getBeiJingTime();

		// Created here because onStart registers it, and onStart runs after onCreate.
		listener = new SignBDLocationListener();
		dialog = HrvvProgressDialog.create(this);
		// Hidden by the first location callback, whether or not that fix is usable.
		dialog.show();

	}

	@Override
	protected void initComponents() {
		TitleView titleView = findView(R.id.activity_view_feature_title);
		titleView.setOnTitleRightActionListener(getString(R.string.sign_record), new TitleView.OnTitleRightActionListener() {

			@Override
			public void onRightAction() {
				Intent i = new Intent(SignActivity.this, SignListActivity.class);
				startActivity(i);
			}
		});

		textTime = findView(R.id.activity_sign_text_time);
		textAddress = findView(R.id.activity_sign_text_address);
		textCount = findView(R.id.activity_sign_text_count);
		buttonRecord = findView(R.id.activity_sign_button_record);
		buttonRecordAgain = findView(R.id.activity_sign_button_record_aggin);

		buttonRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Time is checked before address, so when both are missing only the time error is
				// shown.
				if (TextUtils.isEmpty(param.signDate)) {
					UIUtils.showShortMessage(SignActivity.this, R.string.sign_time_error);
					return;
				}

				if (TextUtils.isEmpty(param.addressRemark)) {
					UIUtils.showShortMessage(SignActivity.this, R.string.sign_address_error);
					return;
				}

				Intent i = new Intent(SignActivity.this, SignPageActivity.class);
				if (param != null)
					i.putExtra("hrvv.intent.sign.to.sign.page", param);

				startActivity(i);
			}
		});

		buttonRecordAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restarts location and sets the flag so the next valid fix recentres the map and
				// redraws the marker.
				locationService.start();
				isRecordAgain = true;
			}
		});

		mapView = findView(R.id.activity_sign_mapview);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
	}

	/**
	 * 获取北京时间 {@link GetBeijingTimeResult}
	 */
	private void getBeiJingTime() {

		if (NetworkManager.instance().isDataUp()) {
			GetBeiJingParam p = new GetBeiJingParam();
			SignManager.getBeiJingTime(p, new ContentListener<GetBeijingTimeResult>() {

				@Override
				public void onSuccess(GetBeijingTimeResult result) {
					if (result.code == 0) {
						// A success code with missing or empty beijingTime leaves the time fields
						// unset and shows no message.
						if (result.datas != null && !TextUtils.isEmpty(result.datas.beijingTime)) {
							String time = result.datas.beijingTime;

							// One server time string is formatted three ways: a year-month-day
							// date, the weekday from pattern "E", and hours:minutes.
							param.signDate = TimeUtils.stringFormatToWeek(time, "yyyy-MM-dd");
							param.signWeek = TimeUtils.stringFormatToWeek(time, "E");
							param.signTime = TimeUtils.stringFormatToWeek(time, "HH:mm");
							textTime.setText(TimeUtils.stringFormatToWeek(time));
						}
					} else {
						UIUtils.showShortMessage(SignActivity.this, R.string.sign_time_error);
					}
				}

				@Override
				public void onError(Throwable throwable, String errorMessage) {
					// Only a null errorMessage shows the network error; an error with a message is
					// ignored here.
					if (errorMessage == null)
						showErrorNetWork();
				}
			});
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// The service is shared through the application and is reset to its default options each
		// time before starting.
		locationService = ((MainApplication) getApplication()).locationService;
		locationService.setLocationOption(locationService.getDefaultLocationClientOption());
		// 注册监听
		locationService.start();
		// Registered here and unregistered in onStop, so callbacks only arrive while the screen is
		// started.
		locationService.registerListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();

		// Appending the current date to the key gives each day its own counter, so the count
		// restarts daily; reading it in onResume shows the incremented value when SignPageActivity
		// finishes back here.
		String key = "hrvv.prefs.sign.time" + TimeUtils.getCurrentDate();
		int count = ConfigurationManager.instance().getInt(key);
		textCount.setText("" + count);
	}

	@Override
	protected void onStop() {
		super.onStop();
		locationService.unregisterListener(listener); // 注销掉监听
		locationService.stop(); // 停止定位服务
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Shows the located address and places the marker on the map.
	 * 
	 * @param location
	 */
	private void setupData(BDLocation location) {
		// The address text is the location description, a newline, then the street address; that
		// same text becomes addressRemark, and address is "lat|lng", so latitude 30.5 and
		// longitude 114.3 give "30.5|114.3".
		StringBuilder addr = new StringBuilder();
		// 描述
		addr.append(location.getLocationDescribe()).append("\n");
		addr.append(location.getAddrStr());
		textAddress.setText(addr.toString());
		// Re-enabled on every valid fix, so it is enabled by the time an address is known.
		buttonRecord.setEnabled(true);

		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		LatLng point = new LatLng(latitude, longitude);

		param.address = latitude + "|" + longitude;
		param.addressRemark = addr.toString();

		// 第一次定位时，将地图位置移动到当前位置
		if (isFirstLoc || isRecordAgain) {
			isFirstLoc = false;
			isRecordAgain = false;

			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(point).zoom(18.0f);
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

			BitmapDescriptor bitmap = null;
			// The marker uses the saved photo when its path is stored and its file is in the image
			// loader's disk cache, drawn through the view_poi_icon layout; otherwise it uses the
			// default drawable.
			String iconPath = ConfigurationManager.instance().getString("hrvv.prefs.icon.photo");
			if (!StringUtils.isNullOrEmpty(iconPath)) {
				File file = ImageLoader.getInstance().getDiskCache().get(iconPath);
				if (file.exists()) {

					View view = LayoutInflater.from(this).inflate(R.layout.view_poi_icon, null);
					ImageView imageView = (ImageView) view.findViewById(R.id.view_image_poi_icon);
					com.dorritec.hrvv.utils.ImageLoader.getInstance().displayImage(iconPath, imageView,
							getResources().getDimensionPixelOffset(R.dimen.sign_icon_wh));

					bitmap = BitmapDescriptorFactory.fromView(view);
				} else {
					// 构建Marker图标
					bitmap = BitmapDescriptorFactory.fromResource(R.drawable.poi_item_icon);
				}
			} else {
				// 构建Marker图标
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.poi_item_icon);
			}

			// Removing the old marker first keeps a single marker after a "record again" fix.
			if (overlay != null)
				overlay.remove();

			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);

			// 在地图上添加Marker，并显示
			overlay = baiduMap.addOverlay(option);

		}
	}

	/**
	 * 考勤定位
	 */

	private class SignBDLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only non-null fixes whose loc type is none of 167, 63 or 62 reach setupData; other
			// fixes leave the address, param and button as they were.
			dismissDialog();
			// skip failed location results
			if (location != null && location.getLocType() != 167
					&& location.getLocType() != 63
					&& location.getLocType() != 62) {

				setupData(location);

			}
		}
	}

}
