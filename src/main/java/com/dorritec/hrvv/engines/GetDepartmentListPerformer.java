/*
 * Posts to a fixed endpoint, parses the reply into a DepartmentList, and calls setPinyin with each
 * person's userName before returning the list.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.DepartmentList;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

public class GetDepartmentListPerformer extends WebSearchPerformer{

	
	public GetDepartmentListPerformer(String url) {
		super(0L, url, Type.TYPE_POST);
	}


	@Override
	protected String getUrl(String paramUrl) {		
		return "http://hr.example:7070/V0102/GetContactWithLevel/2J.do" + paramUrl;
	}
	
	
	/**
	 * Each entry in datas.userDatas is updated in place, so the returned list holds the same
	 * People objects.
	 */
	@Override
	protected Object searchPage(String content) {
		DepartmentList list = JsonUtils.toObject(content, DepartmentList.class);
		for (People people : list.datas.userDatas) {
			people.setPinyin(people.userName);
		}
		return list;
	}

}
