/*
 * Query for approvals assigned to the user, filtered by processingStatus, which stays 0 unless
 * set. The IDs are read from configuration.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

public class GetApprovalApprovalParam {

	public String loginId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid");// 当前用户loginId
	public String companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");// 当前用户companyId
	public int processingStatus;// 查询审批状态
}
