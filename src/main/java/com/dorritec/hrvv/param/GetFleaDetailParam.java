/*
 * Detail query for one idle-item listing by fleaId, with the current user and company IDs read
 * from configuration at construction.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

public class GetFleaDetailParam {

	public String loginId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid");// 当前用户loginId
	public String companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");// 当前用户companyId
	public String fleaId;// 闲置物品ID
}
