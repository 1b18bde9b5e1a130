/*
 * Regularization request form with entry and confirmation dates, probation work summary and
 * self-evaluation; the constructor presets formName.
 */
package com.dorritec.hrvv.param;

public class AddZhuanZhengParam extends AddBaseApprovalParam {

	public String positiveRequestFormId;// 转正申请单编号
	public String entryDate;// 入职日期
	public String positiveDate;// 转正日期
	public String workCompletionSituation;// 试用期工作完成情况
	public String selfEvaluation;// 自我评价

	public AddZhuanZhengParam() {
		formName = "转正申请单";
	}
}
