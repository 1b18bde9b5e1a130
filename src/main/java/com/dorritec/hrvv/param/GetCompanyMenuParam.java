/*
 * Menu query for one function type, passed to the constructor, which also reads the company ID
 * from configuration.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

public class GetCompanyMenuParam {

	public String companyId;// 当前用户companyId
	public String functionType;// 功能类型

	public GetCompanyMenuParam(String type) {
		this.functionType=type;
		companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");
	}
}
