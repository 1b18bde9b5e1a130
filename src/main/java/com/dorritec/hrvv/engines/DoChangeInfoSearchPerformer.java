/*
 * Sends a POST to a fixed endpoint and turns its JSON reply into a Result.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

public class DoChangeInfoSearchPerformer extends WebSearchPerformer{


	public DoChangeInfoSearchPerformer(String url){
		super(0L, url, Type.TYPE_POST);
	}
	
	/**
	 * The url argument is only the suffix; it is appended unchanged to the fixed address.
	 */
	@Override
	protected String getUrl(String url) {
		return "http://hr.example:7070/V0102/DoChangeInfo/2J.do" + url;
	}

	@Override
	protected Object searchPage(String content) {
		return JsonUtils.toObject(content, Result.class);
	}

}
