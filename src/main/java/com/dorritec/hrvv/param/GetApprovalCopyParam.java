/*
 * Paged query for approvals copied to the user. pageNumber and pageSize stay 0 unless the caller
 * sets them.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

public class GetApprovalCopyParam {

	public String loginId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid");// 当前用户loginId
	public String companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");// 当前用户companyId
	public int pageNumber;// 当前显示第几页
	public int pageSize;// 每页显示条数
}
