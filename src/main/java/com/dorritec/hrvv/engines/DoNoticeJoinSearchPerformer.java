/*
 * Posts a join request whose endpoint is picked by type and parses the reply into NoticeJoin. Only
 * the keys activity and notice have an address in the static table.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.NoticeJoin;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class DoNoticeJoinSearchPerformer extends WebSearchPerformer{
	
	/**
	 * Filled once when the class loads and shared by all instances; the constructor's type must
	 * match a key exactly.
	 */
	private static Map<String, String> urlMaps = new HashMap<String, String>();
	private String baseUrl;
	
	public DoNoticeJoinSearchPerformer(String url, String type) {
		super(0L, url, Type.TYPE_POST);
		this.baseUrl = urlMaps.get(type);
	}

	static {
		urlMaps.put("activity", "http://hr.example:7070/V0102/DoActivityJoin/2J.do");
		urlMaps.put("notice", "http://hr.example:7070/V0102/DoNoticeJoin/2J.do");
	}
	
	
	@Override
	protected String getUrl(String paramUrl) {		
		return baseUrl + paramUrl;
	}
	
	@Override
	protected Object searchPage(String content) {
		return JsonUtils.toObject(content, NoticeJoin.class);
	}
	

}
