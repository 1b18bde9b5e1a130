/*
 * Response whose datas holds the total count and one page of Policy entries.
 */
package com.dorritec.hrvv.entries;

import java.util.List;

/**
 * 
 * 制度列表
 *
 */
public class PolicyList extends Result{
	public Datas datas;
	
	public class Datas{
		public int totalCount;
		public List<Policy> pageData;
		
	}	
}
