/*
 * Gift request form with pickup time, gift name, use, quantity and remarks; the constructor
 * presets the inherited formName.
 */
package com.dorritec.hrvv.param;

public class AddLiPinParam extends AddBaseApprovalParam {

	public String applyGiftFormId;// 申请礼品表编号
	public String receiveTime;// 领取时间
	public String giftName;// 礼品名称
	public String giftUse;// 礼品用途
	public String number;// 数量
	public String remarks;// 备注

	public AddLiPinParam() {
		formName = "礼品申请单";
	}
}
