/*
 * Posts to one of six endpoints picked by infoType, with the query appended, and parses the reply
 * into IKnow.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.IKnow;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class IKnowSearchPerformer extends WebSearchPerformer {

	/**
	 * Key table shared by all instances; it covers six kinds, fewer than
	 * GetInfoListSearchPerformer's table, and "learnTask" maps to DoLearnTaskLearned rather than a
	 * Known endpoint.
	 */
	private static Map<String, String> mUrls=new HashMap<String, String>();
	static{
		mUrls.put("activity", "http://api.example:7070/V0102/DoActivityKnown/2J.do");
		mUrls.put("notice", "http://api.example:7070/V0102/DoNoticeKnown/2J.do");
		mUrls.put("news", "http://api.example:7070/V0102/DoNewsKnown/2J.do");
		mUrls.put("policy", "http://api.example:7070/V0102/DoPolicyKnown/2J.do");
		mUrls.put("manual", "http://api.example:7070/V0102/DoManualKnown/2J.do");
		mUrls.put("learnTask", "http://api.example:7070/V0102/DoLearnTaskLearned/2J.do");
	}
	private String mUrl;
	public IKnowSearchPerformer(String query,String infoType) {
		super(0, query, Type.TYPE_POST);
		// The endpoint is resolved once here, so infoType must be one of the six keys.
		this.mUrl=mUrls.get(infoType);
	}

	@Override
	protected String getUrl(String query) {
		return mUrl+query;
	}

	@Override
	protected Object searchPage(String result) {
		return JsonUtils.toObject(result, IKnow.class);
	}

}
