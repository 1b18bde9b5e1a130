/*
 * Serializable announcement summary with a numeric id, author, overview, icon, title, time string
 * and tag.
 */
package com.dorritec.hrvv.entries;

import java.io.Serializable;

public class Notification implements Serializable{
	private static final long serialVersionUID = 3573717996790802862L;
	public long id;
	public String author; //创建人,
	public String overview; //背景,
	public String icon; //缩略图,
	public String title; //标题,
	public String time ; //更新时间,
	public String tag; //标签		
}
