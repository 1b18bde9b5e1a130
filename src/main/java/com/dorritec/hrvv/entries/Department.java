/*
 * Department record with its id, parent id, name and remark name.
 */
package com.dorritec.hrvv.entries;

public class Department {
	public String deptId;
	public String deptParentId;
	public String deptName;
	public String deptRemarkName;
}
