package com.dorritec.hrvv.param;

/**
 * Leave request; the constructor sets formName for the shared builder.
 */
public class AddQingJiaParam extends AddBaseApprovalParam {

	public String leaveFormId;// 请假编号
	public String leaveType;// 休假类别
	public String startTime;// 起始时间
	public String endTime;// 结束时间
	public String timeSumDay;// 时间总计天
	public String timeSumDayHour;// 时间总计小时
	public String reasons;// 申请事由

	public AddQingJiaParam() {
		formName = "请假单";
	}
}
