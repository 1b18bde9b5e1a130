package com.dorritec.hrvv.param;

/**
 * Goods borrowing request; the constructor sets formName for the shared builder.
 */
public class AddWuPingParam extends AddBaseApprovalParam {

	public String goodsBorrowFormId;// 申请物品编号
	public String type;// 申请类别
	public String goodsName;// 物品名称
	public String startTime;// 起始时间
	public String endTime;// 结束时间
	public String timeSumDay;// 时间总计天
	public String timeSumDayHour;// 时间总计小时
	public String reasons;// 申请事由

	public AddWuPingParam() {
		formName = "物品借用申请单";
	}
}
