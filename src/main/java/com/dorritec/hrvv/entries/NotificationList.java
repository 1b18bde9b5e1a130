/*
 * Response whose datas holds the total count and one page of Notification items.
 */
package com.dorritec.hrvv.entries;

import java.util.List;

/**
 * 
 * 公告列表
 *
 */
public class NotificationList extends Result{
	public Datas datas;
	
	public class Datas{
		public int totalCount;
		public List<Notification> pageData;		
	}
	
}
