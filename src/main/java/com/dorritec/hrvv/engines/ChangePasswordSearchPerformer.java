/*
 * Sends a POST request to one fixed password endpoint and parses the JSON reply into a Result.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

public class ChangePasswordSearchPerformer extends WebSearchPerformer{

	
	public ChangePasswordSearchPerformer(String url) {
		super(0L, url, Type.TYPE_POST);
	}

	/**
	 * The caller's paramUrl is appended unchanged to the fixed address, with no separator or
	 * encoding added.
	 */
	@Override
	protected String getUrl(String paramUrl) {
		return "http://hr.example:7070/V0102/pwd.do" + paramUrl;
	}
	
	
	@Override
	protected Object searchPage(String content) {
		return JsonUtils.toObject(content, Result.class);
	}

}
