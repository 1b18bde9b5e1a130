/*
 * Contact query whose loginId comes from configuration at construction.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

public class GetCommonContactParam {

	public String loginId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid");// 当前用户loginId
	/**
	 * Left null until the caller assigns it.
	 */
	public String companyId;// 当前用户companyId
	
}
