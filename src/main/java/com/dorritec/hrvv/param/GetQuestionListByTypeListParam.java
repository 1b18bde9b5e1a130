/*
 * Paged question list query for one type ID, with an optional condition. isMe limits the query to
 * the user's own questions and defaults to false. The paging ints stay 0 unless set.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

public class GetQuestionListByTypeListParam {

	public String loginId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid");// 当前用户loginId
	public String companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");// 当前用户companyId
	public String typeId;// 问题类型ID
	public int pageNumber;// 当前显示第几页
	public int pageSize;// 每页显示条数
	public String condition;// 条件查询
	public boolean isMe;// 是否为个人
}
