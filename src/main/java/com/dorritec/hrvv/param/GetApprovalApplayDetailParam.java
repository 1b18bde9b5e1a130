/*
 * Query for one approval's detail, identified by its approval type and routing ID. The current
 * user and company IDs come from configuration at construction.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

public class GetApprovalApplayDetailParam {

	public String loginId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid");// 当前用户loginId
	public String companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");// 当前用户companyId

	public String type;// 查询审批类型

	public String formDetailsId;// 流转id
}
