package com.dorritec.hrvv.param;

/**
 * Business card request; the constructor sets formName, which the shared request builder
 * URL-encodes.
 */
public class AddMingPianParam extends AddBaseApprovalParam {

	public String businessCardFormId;// 名片申请表编号
	public String position;// 职位
	public String telephone;// 座机电话
	public String cellphone1;// 移动电话1
	public String cellphone2;// 移动电话2
	public String fax;// 传真
	public String email;// 电子信箱
	public String website;// 公司网址
	public String contactAddress;// 联系地址
	public String printingQuantity;// 印刷数量
	public String remarks;// 备注

	public AddMingPianParam() {
		formName = "名片申请单";
	}
}
