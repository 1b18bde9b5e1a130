package com.dorritec.hrvv.entries;

import java.util.List;
import java.util.Map;

public class MessageDetail {
	public long id;
	public String author; //创建人,
	public String content; //内容,
	public String overview; //概述,
	public String icon; //缩略图,
	public String title; //标题,
	public String time ; //更新时间,
	public String tag; //标签		
	/**
	 * The list stays null until assigned; each entry is a string-to-string map.
	 */
	public List<Map<String,String>> images; //正文中需要显示的图片
}
