/*
 * Paged idle-item list query with an optional category condition. The paging ints stay 0 unless
 * set, and the IDs are read from configuration.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

public class GetFleaListParam {

	public String loginId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid");// 当前用户loginId
	public String companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");// 当前用户companyId
	public int pageNumber;// 当前显示第几页
	public int pageSize;// 每页显示条数
	public String condition;// 条件查询(分类 condition)
}
