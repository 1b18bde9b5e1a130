/*
 * Posts to a fixed endpoint and parses the reply into Info after rewriting an empty-string datas
 * value.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.Info;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

public class GetHelpFeedbackPerformer extends WebSearchPerformer {

	public GetHelpFeedbackPerformer(String url) {
		super(0L, url, Type.TYPE_POST);
	}

	@Override
	protected String getUrl(String paramUrl) {
		return "http://hr.example:7070/V0102/GetTravorFeedbackList/2J.do" + paramUrl;
	}

	/**
	 * Only the exact unspaced text is replaced, so any other spacing in the reply reaches
	 * JsonUtils unchanged.
	 */
	@Override
	protected Object searchPage(String content) {
		// an empty-string "datas" is turned into null so it parses as an object
		content = content.replace("\"datas\":\"\"", "\"datas\":null");
		return JsonUtils.toObject(content, Info.class);
	}

}
