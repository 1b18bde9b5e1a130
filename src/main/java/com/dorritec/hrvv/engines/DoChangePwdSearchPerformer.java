/*
 * Posts to a fixed password-change endpoint and parses the JSON reply into a Result.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

public class DoChangePwdSearchPerformer extends WebSearchPerformer{

	
	public DoChangePwdSearchPerformer(String url) {
		super(0L, url, Type.TYPE_POST);
	}


	/**
	 * Appends the caller's paramUrl directly to the fixed address, adding nothing between them.
	 */
	@Override
	protected String getUrl(String paramUrl) {		
		return "http://hr.example:7070/V0102/DoChangePwd/2J.do" + paramUrl;
	}
	
	@Override
	protected Object searchPage(String content) {
		return JsonUtils.toObject(content, Result.class);
	}

}
