/*
 * Staffing request form with headcount, education, post, duties and required start date, and
 * formName preset by the constructor so the shared request sends it.
 */
package com.dorritec.hrvv.param;

public class AddXuQiuParam extends AddBaseApprovalParam {

	public String personnelNeedsId;// 人员需求表序号
	public String recruitmentNum;// 招聘人数
	public String educationalRequirements;// 学历要求
	public String recruitmentPost;// 招聘岗位
	public String jobRequirements;// 岗位职责与要求
	public String requireEntryDate;// 要求入职时间

	public AddXuQiuParam() {
		formName = "人员需求申请表";
	}
}
