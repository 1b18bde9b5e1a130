/*
 * One sign-in record: classes, sign date, week and time, status, address remark, description and
 * picture thumbnail, all as strings.
 */
package com.dorritec.hrvv.entries;

public class SignList {

	public String id;
	public String classes;
	public String signDate;
	public String signWeek;

	public String signTime;
	public String signStatus;
	public String addressRemark;

	public String description;

	public String pictureThumb;



}
