/*
 * Requests the activity list endpoint with TYPE_GET, unlike the POST that
 * GetInfoListSearchPerformer uses for the same endpoint, and parses the reply into NewsList.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.NewsList;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

public class MovementSearchPerformer extends WebSearchPerformer {
	public MovementSearchPerformer(String query) {
		super(0, query,Type.TYPE_GET);
	}

	@Override
	protected String getUrl(String query) {
		return "http://api.example:7070/V0102/GetActivityList/2J.do"+query;
	}

	@Override
	protected Object searchPage(String result) {
		return JsonUtils.toObject(result, NewsList.class);
	}
	

}
