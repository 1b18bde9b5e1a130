/*
 * Plain record for one course session: class reference and title, overview, thumbnail, teacher,
 * address, and start, end and insert times as strings.
 */
package com.dorritec.hrvv.entries;

public class Course {
	public String id;
	public String classInfoId;
	public String overview;
	public String thumb;
	public String teacher;
	public String address;
	public String startTime;
	public String endTime;
	public String insertTime;
	public String title;
	public String classInfoTitle;

}
