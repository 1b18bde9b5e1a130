/*
 * Paged Result answer: datas holds totalCount and pageData, and each entry has an id, title,
 * insertTime and int usingStatus.
 */
package com.dorritec.hrvv.entries;

import java.util.List;

public class UserNotificationList extends Result {
	public NotiData datas;

	public class NotiData {
		public int totalCount;
		public List<NotiDetail> pageData;
	}

	public class NotiDetail {
		public String id;
		public String title;
		public String insertTime;
		public int usingStatus;
	}
}
