/*
 * Posts to the GetResetCellphoneSc endpoint with the caller's query appended and parses the reply
 * into the plain Result type rather than a subclass with data.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

public class GetResetCellPhoneSearchPerformer extends WebSearchPerformer{
	public GetResetCellPhoneSearchPerformer(String query){
		super(0, query,Type.TYPE_POST);
	}

	@Override
	protected String getUrl(String query) {
		return "http://api.example:7070/V0102/GetResetCellphoneSc/2J.do"+query;
	}

	@Override
	protected Object searchPage(String result) {
		return JsonUtils.toObject(result, Result.class);
	}
	
}
