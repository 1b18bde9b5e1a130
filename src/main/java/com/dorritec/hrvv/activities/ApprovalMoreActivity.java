/*
 * Shows a menu of eighteen approval form entries and opens the matching form screen when one is
 * tapped. initComponents, a hook of AbstractActivity, looks up every entry and registers this
 * activity as their single click listener. onClick then switches on the clicked view's id to
 * choose the target activity class. Two entries, sushe and gongzhuo, only show a short toast and
 * open nothing.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.views.AbstractActivity;

public class ApprovalMoreActivity extends AbstractActivity implements View.OnClickListener {

	/**
	 * Passes the layout resource to AbstractActivity; initComponents looks its entries up by id,
	 * so every id used below must exist in this layout or the setOnClickListener calls will fail.
	 */
	public ApprovalMoreActivity() {
		super(R.layout.activity_approval_more);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initComponents() {

		// Each entry is fetched only to attach the listener and none is kept in a field, so
		// onClick can tell them apart by view id alone.
		TextView textQingJia = findView(R.id.activity_approval_more_qingjia);
		TextView textJiaBan = findView(R.id.activity_approval_more_jiaban);
		TextView textChunChai = findView(R.id.activity_approval_more_chuchai);
		TextView textZhuanzhen = findView(R.id.activity_approval_more_zhuanzhen);
		TextView textLiZhi = findView(R.id.activity_approval_more_lizhi);
		TextView textXuQiu = findView(R.id.activity_approval_more_xuqiu);
		TextView textJiangFa = findView(R.id.activity_approval_more_jiangfa);
		TextView textYongChe = findView(R.id.activity_approval_more_yongche);
		TextView textCaiGou = findView(R.id.activity_approval_more_caigou);
		TextView textLiPin = findView(R.id.activity_approval_more_lipin);
		TextView textMingPian = findView(R.id.activity_approval_more_mingpian);
		TextView textWuPing = findView(R.id.activity_approval_more_wuping);
		TextView textBanGong = findView(R.id.activity_approval_more_bangong);
		TextView textYongYin = findView(R.id.activity_approval_more_yongyin);
		TextView textHeTong = findView(R.id.activity_approval_more_hetong);
		TextView textSuShe = findView(R.id.activity_approval_more_sushe);
		TextView textShengQing = findView(R.id.activity_approval_more_shenqing);
		TextView textGongZhuo = findView(R.id.activity_approval_more_gongzhuo);

		// All eighteen entries share this activity as listener, which is why onClick has to branch
		// on getId.
		textQingJia.setOnClickListener(this);
		textJiaBan.setOnClickListener(this);
		textChunChai.setOnClickListener(this);
		textZhuanzhen.setOnClickListener(this);
		textLiZhi.setOnClickListener(this);
		textXuQiu.setOnClickListener(this);
		textJiangFa.setOnClickListener(this);
		textYongChe.setOnClickListener(this);
		textCaiGou.setOnClickListener(this);
		textLiPin.setOnClickListener(this);
		textMingPian.setOnClickListener(this);
		textWuPing.setOnClickListener(this);
		textBanGong.setOnClickListener(this);
		textYongYin.setOnClickListener(this);
		textHeTong.setOnClickListener(this);
		textSuShe.setOnClickListener(this);
		textShengQing.setOnClickListener(this);
		textGongZhuo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// One Intent serves every case and only its target class varies; no extras are added, so
		// the opened form receives nothing from this screen.
		Intent intent = new Intent();
		switch (v.getId()) {

			// 常规申请
			case R.id.activity_approval_more_qingjia:
				intent.setClass(this, ApprovalQingJiaActivity.class);
				break;

			// 常规申请
			case R.id.activity_approval_more_jiaban:
				intent.setClass(this, ApprovalJiaBanActivity.class);
				break;

			// 出差申请
			case R.id.activity_approval_more_chuchai:
				intent.setClass(this, ApprovalChuChaiActivity.class);
				break;
			// 转正申请
			case R.id.activity_approval_more_zhuanzhen:
				intent.setClass(this, ApprovalZhuanZhengActivity.class);
				break;
			// 离职申请
			case R.id.activity_approval_more_lizhi:
				intent.setClass(this, ApprovalLiZhiActivity.class);
				break;
			// 需求申请
			case R.id.activity_approval_more_xuqiu:
				intent.setClass(this, ApprovalXuQiuActivity.class);
				break;
			// 奖罚审批
			case R.id.activity_approval_more_jiangfa:
				intent.setClass(this, ApprovalJiangFaActivity.class);
				break;
			// 用车申请
			case R.id.activity_approval_more_yongche:
				intent.setClass(this, ApprovalYongCheActivity.class);
				break;
			// 采购申请
			case R.id.activity_approval_more_caigou:
				intent.setClass(this, ApprovalCaiGouActivity.class);
				break;
			// 印花领用
			case R.id.activity_approval_more_yongyin:
				intent.setClass(this, ApprovalYongYinActivity.class);
				break;
			// 物品领用
			case R.id.activity_approval_more_wuping:
				intent.setClass(this, ApprovalWuPingActivity.class);
				break;
			// 名片申请
			case R.id.activity_approval_more_mingpian:
				intent.setClass(this, ApprovalMingPianActivity.class);
				break;
			// 礼品申请
			case R.id.activity_approval_more_lipin:
				intent.setClass(this, ApprovalLiPinActivity.class);
				break;
			// 办公设备申请
			case R.id.activity_approval_more_bangong:
				intent.setClass(this, ApprovalBanGongActivity.class);
				break;
			// 合同申请
			case R.id.activity_approval_more_hetong:
				intent.setClass(this, ApprovalHeTongActivity.class);
				break;
			// 宿舍申请
			case R.id.activity_approval_more_sushe:
				// Here a toast replaces navigation, and return (not break) skips the startActivity
				// call below.
				showShortToast(R.string.opening);
				return;
			// 通用申请
			case R.id.activity_approval_more_shenqing:
				intent.setClass(this, ApprovalTongYongActivity.class);
				break;
			// 共享桌位申请
			case R.id.activity_approval_more_gongzhuo:
				showShortToast(R.string.opening);
				return;
		}
		// Reached after any case that breaks with a class set; the two toast cases return before
		// this point.
		startActivity(intent);
	}
}
