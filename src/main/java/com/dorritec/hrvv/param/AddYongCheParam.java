package com.dorritec.hrvv.param;

/**
 * Vehicle request; the constructor sets formName for the shared builder.
 */
public class AddYongCheParam extends AddBaseApprovalParam {

	public String applyCarFormId;// 用车申请表序号
	public String personnelList;// 乘车人员
	public String startTime;// 起始时间
	public String endTime;// 结束时间
	public String timeSumDay;// 时间总计天
	public String timeSumDayHour;// 时间总计小时
	public String destinationRoute;// 目的。路线
	public String reasons;// 申请事由

	public AddYongCheParam() {
		formName = "用车申请单";
	}
}
