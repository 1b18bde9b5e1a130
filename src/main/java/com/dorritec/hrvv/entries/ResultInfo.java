/*
 * Generic paged response whose datas carries page size, page number, total count and a list of G.
 */
package com.dorritec.hrvv.entries;

import java.util.List;

public class ResultInfo<G> extends Result {

	public InfoData<G> datas;

	public class InfoData<T>{
		public int pageSize;
		public int pageNumber;
		public int totalCount;
		
		public List<T> pageData;
	}
	
}
