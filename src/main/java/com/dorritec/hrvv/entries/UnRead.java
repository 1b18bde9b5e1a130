/*
 * Serializable unread counts per category, held as public ints that start at 0 until set.
 */
package com.dorritec.hrvv.entries;

import java.io.Serializable;

public class UnRead implements Serializable {

	private static final long serialVersionUID = 1L;
	public int approvalEndNumber;
	public int noticeNumber;
	public int newsNumber;
	public int policyNumber;
	public int activityNumber;
}
