/*
 * Sign-in detail request carrying only the current user and company IDs, read from configuration
 * as decimal text at construction.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

public class GetSignDetailParam {
	public String loginId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid");// 当前用户userId
	public String companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");// 当前用户companyId
}
