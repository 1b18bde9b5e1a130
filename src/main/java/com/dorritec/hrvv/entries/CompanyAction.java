/*
 * Company feature entry built from a JSONObject, where every key is read with optString, so an
 * absent key yields an empty string rather than null.
 */
package com.dorritec.hrvv.entries;

import org.json.JSONObject;

/**
 * 公司其他功能入口
 *
 */
public class CompanyAction {
	public boolean hidden;
	public String title;
	public String icon;
	public String event;
	public String tag;
	public String background;
	public String activity;
	public int unReadNum;
	public String titleNetwork;
	public String unReadString; // 直接显示的未读数字符串

	/**
	 * hidden, unReadNum and titleNetwork are not read from the JSON and keep their default values.
	 */
	public CompanyAction(JSONObject obj) {
		icon = obj.optString("icon");
		title = obj.optString("title");
		event = obj.optString("event");
		background = obj.optString("background");
		activity = obj.optString("activity");
		tag = obj.optString("tag");
		unReadString = obj.optString("unReadString");
	}
}
