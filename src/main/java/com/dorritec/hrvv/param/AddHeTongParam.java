/*
 * Contract approval form that adds the other party, amount, name, copies, number, period and main
 * content to the shared approval fields. Its constructor fixes formName.
 */
package com.dorritec.hrvv.param;

public class AddHeTongParam extends AddBaseApprovalParam {

	public String contractApprovalFormId;// 合同审批表序号
	public String oppositeUnit;// 对方单位名称
	public String contactPersonTelephone;// 联系人及联系电话
	public String contractAmount;// 合同乙方执行金额
	public String contractName;// 合同名称
	public String contractNum;// 合同份数
	public String contractNumber;// 合同编号
	public String contractPeriod;// 合同执行日期
	public String mainContent;// 主要内容

	public AddHeTongParam() {
		formName = "合同审批单";
	}

}
