/*
 * Posts to a fixed endpoint and returns only the Update held in the reply's datas field, not the
 * Result around it.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.entries.Update;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

public class CheckUpdatePerformer extends WebSearchPerformer{

	
	public CheckUpdatePerformer(String url) {
		super(0L, url, Type.TYPE_POST);
	}
	
	
	

	@Override
	protected String getUrl(String paramUrl) {
		return "http://hr.example:7070/V0102/GetVersion/2J.do" + paramUrl;
	}


	/**
	 * For a reply with a datas object, the return value is that Update, not the Datas wrapper.
	 */
	@Override
	protected Object searchPage(String content) {
		Datas datas = (Datas) JsonUtils.toObject(content, Datas.class);
		return datas.datas;
	}
	
	
	/**
	 * Wrapper that adds a datas field to Result so JsonUtils can fill it from the reply.
	 */
	private final class Datas extends Result {
		public Update datas;
	}

}
