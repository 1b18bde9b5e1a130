/*
 * Resignation approval form with entry date, expected leaving date, reason and handover notes; the
 * constructor presets formName.
 */
package com.dorritec.hrvv.param;

public class AddLiZhiParam extends AddBaseApprovalParam {

	public String resignationApproveFormId;// 离职审批表序号
	public String entryDate;// 入职时间
	public String estimateResignationDate;// 预计离职日期
	public String reasons;// 申请事由
	public String suggestion;// 工作交接说明

	public AddLiZhiParam() {
		formName = "员工离职审批表";
	}
}
