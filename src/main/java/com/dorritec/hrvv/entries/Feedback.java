/*
 * Result answer type declaring a nested feedback summary of title, insert time, keywords and
 * display status, readable only through getters.
 */
package com.dorritec.hrvv.entries;

public class Feedback extends Result {

	public class FeedbackDetail {
		private String title;
		private String insertTime;
		private String keywords;
		private String usingStatus2show;

		public String getTitle() {
			return title;
		}

		public String getInsertTime() {
			return insertTime;
		}

		public String getKeywords() {
			return keywords;
		}

		public String getUsingStatus2show() {
			return usingStatus2show;
		}
	}
}
