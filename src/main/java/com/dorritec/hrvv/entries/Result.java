/*
 * Base response fields shared by the result types here: a numeric code and info text.
 */
package com.dorritec.hrvv.entries;

public class Result {
	public int code;
	public String info;
}
