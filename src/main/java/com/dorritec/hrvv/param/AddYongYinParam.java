/*
 * Seal-use request form with seal type, two copy counts, reason and receiving unit; the
 * constructor presets formName.
 */
package com.dorritec.hrvv.param;

public class AddYongYinParam extends AddBaseApprovalParam {

	public String signetUseFormId;// 印章编号
	public String type;// 印章类型
	public String portionNum;// 法人章份数
	public String styleNum;// 份数
	public String reasons;// 事由
	public String submittedUnit;// 报送单位

	public AddYongYinParam() {
		formName = "用印申请单";
	}
}
