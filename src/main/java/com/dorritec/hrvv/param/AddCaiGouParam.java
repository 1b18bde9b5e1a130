package com.dorritec.hrvv.param;

/**
 * Goods purchase request; the constructor sets formName for the shared request builder.
 */
public class AddCaiGouParam extends AddBaseApprovalParam {

	public String goodsPurchaseFormId;// 物品采购id
	public String goodsName;// 物品名称
	public String brandSpecifications;// 品牌型号
	public String number;// 数量
	public String goodsUse;// 物品用途
	public String estimateTotalPrice;// 预估总价
	public String total;// 总计
	public String remarks;// 备注

	public AddCaiGouParam() {
		formName = "物品采购申请单";
	}
}
