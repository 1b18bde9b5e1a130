/*
 * Result answer type declaring a nested news summary with title, insert time, overview text and
 * thumb, each readable only through a getter.
 */
package com.dorritec.hrvv.entries;

public class TravorNews extends Result {

	public class TravorNewDetail {
		private String title;
		private String insertTime;
		private String overview;
		private String thumb;

		public String getTitle() {
			return title;
		}

		public String getInsertTime() {
			return insertTime;
		}

		public String getOverview() {
			return overview;
		}

		public String getThumb() {
			return thumb;
		}
	}
}
