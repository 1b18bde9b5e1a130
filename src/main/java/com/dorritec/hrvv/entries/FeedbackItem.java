/*
 * Result answer whose datas holds one feedback entry's title, content and reply; no code here sets
 * these fields, and only getters read them.
 */
package com.dorritec.hrvv.entries;

public class FeedbackItem extends Result {

	private FeedbackItemData datas;

	public FeedbackItemData getDatas() {
		return datas;
	}

	public class FeedbackItemData {
		private String title;
		private String content;
		private String reply;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getReply() {
			return reply;
		}
	}
}
