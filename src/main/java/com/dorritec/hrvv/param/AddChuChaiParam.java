package com.dorritec.hrvv.param;

/**
 * Business trip request; the constructor sets formName for the shared request builder.
 */
public class AddChuChaiParam extends AddBaseApprovalParam {

	public String travelRequestFormId;// 出差申请单编号
	public String vehicle;// 乘坐交通工具
	public String startTime;// 起始时间
	public String endTime;// 结束时间
	public String timeSumDay;// 时间总计天
	public String timeSumDayHour;// 时间总计小时
	public String place;// 目的地点
	public String reasons;// 申请事由

	public AddChuChaiParam() {
		formName = "出差申请单";
	}
}
