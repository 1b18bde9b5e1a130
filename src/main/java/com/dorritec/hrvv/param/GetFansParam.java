/*
 * Holds the stored login name and password strings from configuration, read once when the object
 * is constructed.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

public class GetFansParam {

	public String loginName = ConfigurationManager.instance().getString("hrvv.prefs.username");// 当前用户loginName
	public String pwd = ConfigurationManager.instance().getString("hrvv.prefs.password");// 当前用户密码
}
