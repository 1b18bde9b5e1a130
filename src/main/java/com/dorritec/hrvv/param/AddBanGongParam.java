/*
 * Office-supplies request form whose constructor presets the inherited formName, so the shared
 * approval request carries this form's title.
 */
package com.dorritec.hrvv.param;

public class AddBanGongParam extends AddBaseApprovalParam {

	public String officeSuppliesFormId;// 办公用品id
	public String goodsName;// 物品名称
	public String number;// 数量
	public String applyExplain;// 申领事由
	public String remarks;// 备注

	public AddBanGongParam() {
		formName = "办公用品申领单";
	}
}
