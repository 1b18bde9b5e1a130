/*
 * Close request for one experience-share post by shareId, with the current user and company IDs
 * read from configuration at construction.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

public class CloseExperienceParam { 

	public String loginId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid");// 当前用户loginId
	public String companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");// 当前用户companyId
	public String shareId;// 经验分享ID
}
