/*
 * Generic form with a matter name and free content; the constructor presets formName.
 */
package com.dorritec.hrvv.param;

public class AddTongYongParam extends AddBaseApprovalParam {
	
	public String commonFormId;// 通用形式序号
	public String matterName;// 事项名称
	public String content;// 内容
	
	public AddTongYongParam(){
		formName="通用表单";
	}
}
