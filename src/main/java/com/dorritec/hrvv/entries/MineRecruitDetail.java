/*
 * Detail record of one job application: applicant name and phone, description, linked recruit id,
 * title and time, and status code.
 */
package com.dorritec.hrvv.entries;

public class MineRecruitDetail {
    public String name;
    public String cellphone;
	public String id;
	public String insertTime;
	public String description;
	public String recruitId;
	public String recruitTitle;
	public String recruitInsertTime;
	public String usingStatus;//0 新送达，1 职位切换，2 已面试，3 已入职，4 已离职，5 未录取
}
