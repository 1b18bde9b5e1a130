/*
 * Lists the sign records for one day. The first request goes out with no date; the title's right
 * action opens a date picker, and each picked date is formatted as yyyy-MM-dd and reloads the
 * list. On the first success the adapter is created and the header view is added; later successes
 * swap in the new data, and errors clear the list and show the empty view.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.SignListAdapter;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.entries.SignList;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.SignManager;
import com.dorritec.hrvv.param.GetSignListParam;
import com.dorritec.hrvv.result.SignListResult;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.TitleView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 考勤列表
 */
public class SignListActivity extends AbstractActivity {

	private TextView textDate;
	private TextView textWeek;

	private View emptyView;
	private View headerView;
	private ListView listView;

	private SignListAdapter adapter;

	/**
	 * Used only in the picker callback, to turn the chosen Date into the request's date string.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Null until a date is picked, so the first request is sent without a date.
	 */
	private String signDate;

	public SignListActivity() {
		super(R.layout.activity_sign_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before getSignList, because that method calls dialog.show().
		dialog = HrvvProgressDialog.create(this);
		getSignList();
	}

	@Override
	protected void initComponents() {
		TitleView titleView = findView(R.id.activity_view_feature_title);
		titleView.setOnTitleRightActionListener(getString(R.string.sign_list_filter_time),
				new TitleView.OnTitleRightActionListener() {

					@Override
					public void onRightAction() {
						showSelectTime();
					}
				});

		listView = findView(R.id.activity_sign_list_view);
		// Both views are inflated once and reused: the header on success and the empty view on
		// error.
		emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_layout, null);
		headerView = LayoutInflater.from(this).inflate(R.layout.view_sign_header_view, null);
		textDate = (TextView) headerView.findViewById(R.id.view_sign_header_date);
		textWeek = (TextView) headerView.findViewById(R.id.view_sign_header_week);

	}

	/**
	 * 显示时间选择
	 */
	private void showSelectTime() {
		new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(new SlideDateTimeListener() {

			@Override
			public void onDateTimeSet(Date date) {
				// Only the date part of the picked value is kept, since the pattern has no time
				// fields.
				signDate = formatter.format(date);

				getSignList();
			}
		}).setInitialDate(new Date()).setIs24HourTime(true).build().show();
	}

	/***
	 * 获取考勤列表
	 */
	private void getSignList() {
		GetSignListParam param = new GetSignListParam();
		param.signDate = this.signDate;

		dialog.show();
		SignManager.getSignList(param, new ContentListener<SignListResult>() {

			@Override
			public void onSuccess(SignListResult result) {
				dismissDialog();

				// The header is added once, together with adapter creation, and before setAdapter
				// is called.
				if (adapter == null) {
					adapter = new SignListAdapter(SignListActivity.this, result.datas.signData, R.layout.view_sign_item);
					listView.addHeaderView(headerView);
				} else {
					adapter.setData(result.datas.signData);
				}

				// The header shows the date and weekday of the first returned record.
				SignList sign = result.datas.signData.get(0);
				textDate.setText(sign.signDate);
				textWeek.setText(sign.signWeek);

				listView.setAdapter(adapter);

			}

			@Override
			public void onError(Throwable throwable, String errorMessage) {

				dismissDialog();

				// Clearing the adapter empties the list, so the empty view is what remains visible
				// after an error.
				if (adapter != null)
					adapter.clear();

				listView.setEmptyView(emptyView);

				// An error with a message shows a no-data toast; a null message means a network
				// failure.
				if (errorMessage != null) {
					Result result = JsonUtils.toObject(errorMessage, Result.class);

					showShortToast(getString(R.string.no_data));
				} else {
					showErrorNetWork();
				}
			}
		});
	}

}
