/*
 * Plain list entry for an experience post: poster, thumbnail, title and status text.
 */
package com.dorritec.hrvv.entries;

public class Experience{

	public String id;
	public String insertTime;
	public String postedBy;
	public String thumb;
	public String title;
	public String usingStatus2show;
}
