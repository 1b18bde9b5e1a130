/*
 * Serializable request parameters for fetching contacts. The constructor reads the user id and
 * company id from ConfigurationManager once, and the name, department and remark filter fields
 * start out null.
 */
package com.dorritec.hrvv.entries;

import com.dorritec.hrvv.core.ConfigurationManager;

import java.io.Serializable;

public class GetContactParam implements Serializable{

	private static final long serialVersionUID = 1L;
	
	
	
	public long loginId;//用户id
	public long companyId;//公司id
	public String username;
	public String departmentName;
	public String deptId;
	public String deptRemarkName;
	
	public GetContactParam(){
		loginId = ConfigurationManager.instance().getLong("hrvv.prefs.userid");
		companyId = ConfigurationManager.instance().getLong("hrvv.prefs.companyid");
		
	}
}
