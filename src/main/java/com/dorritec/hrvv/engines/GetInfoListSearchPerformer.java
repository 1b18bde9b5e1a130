/*
 * Fetches one of several list endpoints chosen by a type key and parses the reply into Info. The
 * constructor looks the key up in a shared static table once. getUrl then appends the query to
 * that endpoint, and searchPage patches an empty datas value before parsing.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.Info;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class GetInfoListSearchPerformer extends WebSearchPerformer{

	private String url;
	/**
	 * Key-to-endpoint table shared by all instances and filled once at class load; "activity" and
	 * "event" point at the same endpoint.
	 */
	private static Map<String,String> map=new HashMap<String,String>();
	static{
		map.put("activity", "http://api.example:7070/V0102/GetActivityList/2J.do");
		map.put("notice", "http://api.example:7070/V0102/GetNoticeList/2J.do");
		map.put("news", "http://api.example:7070/V0102/GetNewsList/2J.do");
		map.put("policy", "http://api.example:7070/V0102/GetPolicyList/2J.do");
		map.put("report", "http://api.example:7070/V0102/GetReportList/2J.do");
		map.put("reported", "http://api.example:7070/V0102/GetReportedList/2J.do");
		map.put("recruit", "http://api.example:7070/V0102/GetRecruitList/2J.do");
		map.put("event", "http://api.example:7070/V0102/GetActivityList/2J.do");
		map.put("questionnaire", "http://api.example:7070/V0102/GetQuestionnaireList/2J.do");
		map.put("manual", "http://api.example:7070/V0102/GetManualList/2J.do");
		map.put("learnTask", "http://api.example:7070/V0102/GetLearnTaskList/2J.do");
	}
	public GetInfoListSearchPerformer(String query,String type) {
		super(0, query, Type.TYPE_POST);
		// type must match a table key exactly, case included, because the lookup is done only
		// here.
		this.url=map.get(type);		
	}
	@Override
	protected String getUrl(String query) {
		return url+query;
    }

	@Override
	protected Object searchPage(String result) {

		// Only the exact text "datas":"" with no spaces is rewritten, so an empty datas string
		// reaches Info as JSON null instead of a string value.
		return JsonUtils.toObject(result.replace("\"datas\":\"\"", "\"datas\":null"), Info.class);
	}
	
}
