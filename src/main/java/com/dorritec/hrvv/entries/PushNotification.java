/*
 * Parses a push message JSON string. Title and description come from the top level, while id,
 * companyId and type come from a second JSON object stored under custom_content.
 */
package com.dorritec.hrvv.entries;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotification implements Serializable{
	private static final long serialVersionUID = 1L;
	public String title;
	public String description;
	public String type;
	public String id;
	public String companyId;

	// 推送消息的类型
	public static final String PUSH_NOTIFICATION_TYPE_FOLLOW = "follow"; // 有新用户关注
	public static final String PUSH_NOTIFICATION_TYPE_UNFOLLOW = "unfollow";  //有用户取关
	public static final String PUSH_NOTIFICATION_TYPE_PAYSLIP = "payslip";
	public static final String PUSH_NOTIFICATION_TYPE_QUESTIONNAIRE = "questionnaire";
	public static final String PUSH_NOTIFICATION_TYPE_NOTICE = "notice";

	/**
	 * On malformed input the JSONException is printed and fields already set remain, while later
	 * ones stay null. For example, an absent custom_content gives an empty string that fails to
	 * parse, leaving title and description filled but id, companyId and type null.
	 */
	public PushNotification(String jsonString){
		try {
		JSONObject obj = new JSONObject(jsonString);
		title = obj.optString("title");
		description = obj.optString("description");
		// optString returns the JSON text when custom_content holds an embedded object, so both a
		// string and an object value parse here.
		JSONObject customContent = new JSONObject(obj.optString("custom_content")); 
		id = customContent.optString("id");
		companyId = customContent.optString("companyId");
		type = customContent.optString("type");
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "PushNotification [title=" + title + ", description=" + description + ", type=" + type + ", id=" + id
				+ ", companyId=" + companyId + "]";
	}
}
