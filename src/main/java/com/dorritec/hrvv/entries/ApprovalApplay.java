/*
 * Serializable record of one approval application, carrying applicant, approver, department, form
 * name, summary and a status string ready for display.
 */
package com.dorritec.hrvv.entries;

import java.io.Serializable;

public class ApprovalApplay implements Serializable {
	public String id;
	public String applyUserId;
	public String applyUserName;
	public String approvalUserName;
	public String insertTime;
	public String type;
	public String applyDeptName;
	public String formName;
	public String summary;
	public String usingStatus2show;
	public String detailsFormId;
}
