/*
 * Company app-menu query carrying only the company ID from configuration, with no user ID.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

public class GetCompanyAppMenuParam {

	public String companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");// 当前用户companyId
}
