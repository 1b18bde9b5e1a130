/*
 * Response whose datas carries a total count and one page of News.
 */
package com.dorritec.hrvv.entries;

import java.util.List;

/**
 * 群信息列表
 *
 */
public class NewsList extends Result{
	public Datas datas;
	
	public class Datas{
		public int totalCount;
		public List<News> pageData;
		
	}
}
