/*
 * Reward-or-penalty form giving its type, target and reason; the constructor presets formName.
 */
package com.dorritec.hrvv.param;

public class AddJiangFaParam extends AddBaseApprovalParam {

	public String rewardPunishmentFormId;// 奖罚单编号
	public String type;// 奖励/惩罚
	public String object;// 奖罚对象
	public String reasons;// 事由

	public AddJiangFaParam() {
		formName = "奖惩申请单";
	}
}
