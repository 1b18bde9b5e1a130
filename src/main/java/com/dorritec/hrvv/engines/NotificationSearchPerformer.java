/*
 * Requests the notice page endpoint with TYPE_GET and parses the reply into NotificationList.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.NotificationList;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

public class NotificationSearchPerformer extends WebSearchPerformer {
	private int filetype;
	public NotificationSearchPerformer(String query,int filetype) {
		super(0, query,Type.TYPE_GET);
		this.filetype=filetype;
	}

	@Override
	protected String getUrl(String query) {
		// The query follows page.do with nothing inserted, so it supplies its own separator and
		// parameters.
		return "http://api.example:7070/V0102/notice/page.do"+query;
	}

	@Override
	protected Object searchPage(String result) {
		return JsonUtils.toObject(result, NotificationList.class);
	}
	
}
