/*
 * Paged list answer: a code, plus datas holding the server's totalCount and the current page's
 * entries in pageData. Each entry is read-only through getters.
 */
package com.dorritec.hrvv.entries;

import java.io.Serializable;
import java.util.List;

public class NNPList {

	private int code;
	private NNPListData datas;

	public int getCode() {
		return code;
	}

	public NNPListData getDatas() {
		return datas;
	}

	public class NNPListData {
		private int totalCount;
		private List<NNPListDetail> pageData;

		public int getTotalCount() {
			return totalCount;
		}

		public List<NNPListDetail> getPageData() {
			return pageData;
		}
	}

	/**
	 * Static and Serializable, unlike NNPListData, so one entry can be created and serialized on
	 * its own without an enclosing NNPList.
	 */
	public static class NNPListDetail implements Serializable {

		private static final long serialVersionUID = 1L;
		private String id;
		private String nickname;
		private String category;
		private String insertTime;
		private String title;
		private String photo;

		public String getId() {
			return id;
		}

		public String getNickname() {
			return nickname;
		}

		public String getCategory() {
			return category;
		}

		public String getInsertTime() {
			return insertTime;
		}

		public String getTitle() {
			return title;
		}

		public String getPhoto() {
			return photo;
		}
	}
}
