/*
 * Serializable bean that links a user to a company, holding a record id, user id, numeric company
 * id, company name, nickname and photo, plus usage status as both an int and display text. All
 * fields are private and are reached only through plain getters and setters, which store and
 * return values unchanged.
 */
package com.dorritec.hrvv.entries;

import java.io.Serializable;

public class Fan implements Serializable{

	/**
	 * Fixed at 1, so Java serialization accepts any stream written by a class with this id, and
	 * field changes must stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String companyPhoto;
	private String userId;
	/**
	 * companyId is a long here, while AppMenu and People hold it as a String.
	 */
	private long companyId;
	private String companyName;
	private String companyNickname;
	private int usingStatus;
	private String usingStatus2show;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getCompanyPhoto() {
		return companyPhoto;
	}
	public void setCompanyPhoto(String companyPhoto) {
		this.companyPhoto = companyPhoto;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getCompanyId() {
		return companyId;
	}
	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public int getUsingStatus() {
		return usingStatus;
	}
	public void setUsingStatus(int usingStatus) {
		this.usingStatus = usingStatus;
	}
	public String getCompanyNickname() {
		return companyNickname;
	}
	public void setCompanyNickname(String companyNickname) {
		this.companyNickname = companyNickname;
	}
	public String getUsingStatus2show() {
		return usingStatus2show;
	}
	public void setUsingStatus2show(String usingStatus2show) {
		this.usingStatus2show = usingStatus2show;
	}
}
