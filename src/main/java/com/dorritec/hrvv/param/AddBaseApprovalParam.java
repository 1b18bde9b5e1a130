/*
 * Holds the fields every approval form shares. Subclasses add their own fields and set formName in
 * their constructors. BaseApprovalRequestParams then turns these shared fields into request
 * parameters.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

import java.util.List;

public class AddBaseApprovalParam {

	/**
	 * Field initializers run for each new instance, so these IDs reflect configuration at
	 * construction time, not at sending time.
	 */
	public String loginId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid");// 当前用户loginId
	public String companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");// 当前用户companyId
	public String formName;// 审批名称
	public String approvalUserId;// 审批人ID
	public String approvalUserName;// 审批人姓名
	public String ccUserId;// 抄送人ID
	public String ccUserName;// 抄送人姓名
	public String summary;// 重要性
	/**
	 * Local file paths; each one becomes a File attachment, in list order.
	 */
	public List<String> images;// 附件
}
