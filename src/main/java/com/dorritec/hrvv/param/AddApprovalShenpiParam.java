/*
 * Carries one decision on a routed approval form, with the result, remark, next approver, copy
 * recipients and backUserId. The current user and company IDs are read from configuration as
 * decimal text when the object is constructed.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

public class AddApprovalShenpiParam {
	
	public String loginId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid");// 当前用户loginId
	public String companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");// 当前用户companyId
	public String type;// 审批类型
	public String formDetailsId;// 流转ID
	public String processingResult;// 审批结果
	public String approvalAdvice;// 批注
	public String approvalUserId;// 审批人ID
	public String approvalUserName;// 审批人名称
	public String backUserId;
	public String ccUserId;// 抄送人Id
	public String ccUserName;// 抄送人名称
}
