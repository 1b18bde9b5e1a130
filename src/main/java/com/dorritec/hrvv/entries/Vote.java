/*
 * Plain vote record: id, title, and four time or status strings.
 */
package com.dorritec.hrvv.entries;

public class Vote {
	public String id;
	public String title;
	public String insertTime;
	public String startTime;
	public String endTime;
	public String voteStatus;
}
