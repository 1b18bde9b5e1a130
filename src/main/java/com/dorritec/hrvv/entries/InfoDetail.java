/*
 * Answer envelope that declares its own code and info instead of extending Result, and carries one
 * titled content body in datas, all read-only.
 */
package com.dorritec.hrvv.entries;

public class InfoDetail {

	private int code;
	private String info;
	private InfoDetailData datas;

	public int getCode() {
		return code;
	}

	public String getInfo() {
		return info;
	}

	public InfoDetailData getDatas() {
		return datas;
	}

	public class InfoDetailData {
		private String title;
		private String content;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}
	}
}
