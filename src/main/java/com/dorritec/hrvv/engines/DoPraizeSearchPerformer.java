/*
 * Posts a praise request whose endpoint is chosen by a type key and parses the reply into Praize.
 * The static table holds five keys: activity, notice, news, policy and manual.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.Praize;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class DoPraizeSearchPerformer extends WebSearchPerformer{

	
	public DoPraizeSearchPerformer(String url) {
		super(0L, url, Type.TYPE_POST);
	}
	
	
	/**
	 * Shared by all instances and filled once in the static block; keys match exactly, case
	 * included.
	 */
	private static Map<String, String> urlMaps = new HashMap<String, String>();
	
	/**
	 * Set only by the two-argument constructor from urlMaps and used by getUrl as the prefix.
	 */
	private String baseUrl;
	public DoPraizeSearchPerformer(String url, String type) {
		super(0L, url, Type.TYPE_POST);
		this.baseUrl = urlMaps.get(type);
		
	}
	
	static {
		urlMaps.put("activity", "http://hr.example:7070/V0102/DoActivityPraize/2J.do");
		urlMaps.put("notice", "http://hr.example:7070/V0102/DoNoticePraize/2J.do");
		
		
		urlMaps.put("news", "http://hr.example:7070/V0102/DoNewsPraize/2J.do");

		urlMaps.put("policy", "http://hr.example:7070/V0102/DoPolicyPraize/2J.do");

		urlMaps.put("manual", "http://hr.example:7070/V0102/DoManualPraize/2J.do");
		
		
	}

	@Override
	protected String getUrl(String paramUrl) {
		return baseUrl + paramUrl;
	}
	
	
	@Override
	protected Object searchPage(String content) {
		return JsonUtils.toObject(content, Praize.class);
	}

}
