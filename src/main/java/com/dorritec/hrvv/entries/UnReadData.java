/*
 * Result answer whose public datas field carries the unread counts.
 */
package com.dorritec.hrvv.entries;

public class UnReadData extends Result {
	public UnRead datas;
}
