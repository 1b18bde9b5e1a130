package com.dorritec.hrvv.entries;

import java.io.Serializable;

public class News implements Serializable{
	/**
	 * Same value as Policy's; serialVersionUID is only compared within one class.
	 */
	private static final long serialVersionUID = -6239643827687383869L;
	public long id; //新闻的Id,
	public String author; //朋友圈名字,
	public String overview; //内容摘要
	public String icon; //图片缩略图
	public String title; //新闻标题
	public String time ; //发表时间 字符串形式
}
