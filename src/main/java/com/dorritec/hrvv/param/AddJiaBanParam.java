/*
 * Overtime form with start and end times, day and hour totals and a reason; the constructor
 * presets formName.
 */
package com.dorritec.hrvv.param;

public class AddJiaBanParam extends AddBaseApprovalParam {

	public String overtimeFormId;// 加班编号
	public String startTime;// 开始时间
	public String endTime;// 结束时间
	public String timeSumDay;// 时间总计天
	public String timeSumDayHour;// 时间总计小时
	public String reasons;// 申请事由

	public AddJiaBanParam() {
		formName = "加班单";
	}
}
