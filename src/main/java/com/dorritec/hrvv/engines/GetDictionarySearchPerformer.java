/*
 * Sends a POST to a fixed dictionary endpoint and parses the JSON reply into a UserInfo object.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.UserInfo;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

public class GetDictionarySearchPerformer extends WebSearchPerformer{
	

	public GetDictionarySearchPerformer(String url) {
		super(0L, url, Type.TYPE_POST);
	}
	

	
	
	/**
	 * Appends the caller's paramUrl, unchanged, to the fixed address.
	 */
	@Override
	protected String getUrl(String paramUrl) {
		return "http://hr.example:7070/Common/GetDictionary/2J.do" + paramUrl;
	}

	@Override
	protected Object searchPage(String content) {
		return JsonUtils.toObject(content, UserInfo.class);
	}

}
