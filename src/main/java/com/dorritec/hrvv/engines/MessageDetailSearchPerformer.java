/*
 * Fetches a single message by id with TYPE_GET, picking the view endpoint from the MessageType. It
 * returns only the MessageDetail carried in the reply's datas field.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.MessageDetail;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.views.MessageType;

public class MessageDetailSearchPerformer extends WebSearchPerformer {
	
	private MessageType type;
	public MessageDetailSearchPerformer(String query,MessageType type) {
		super(0, query, Type.TYPE_GET);
		this.type=type;
	}

	@Override
	protected String getUrl(String query) {
String url = "";
		
		// Only POLICY, NEWS and NOTIFICATION have endpoints; any other type leaves url empty. The
		// query is the bare id, so "12" gives ".../news/view.do?id=12".
		if(type == MessageType.POLICY)
			url = "http://api.example:7070/V0102/policy/view.do?id=" + query;
		else if(type == MessageType.NEWS)
			url = "http://api.example:7070/V0102/news/view.do?id=" + query;
		else if(type == MessageType.NOTIFICATION)
			url = "http://api.example:7070/V0102/notice/view.do?id=" + query;
		
		return url;
	}

	@Override
	protected Object searchPage(String result) {
		MessageDetailInfo info = JsonUtils.toObject(result, MessageDetailInfo.class);
		// The wrapper is unwrapped here, and only its payload is handed on.
		return info.datas;
	}
	private final class MessageDetailInfo extends Result{
		private MessageDetail datas;
	}
}
