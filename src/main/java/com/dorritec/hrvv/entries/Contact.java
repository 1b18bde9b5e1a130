/*
 * Serializable contact node that combines personal and phone fields with tree state: depth level,
 * expansion flag and whether the node has children.
 */
package com.dorritec.hrvv.entries;

import java.io.Serializable;

public class Contact implements Serializable{
	private static final long serialVersionUID = 1076750816977605063L;
	public String id;
	public String userCode;
	public String parentId;
	public String value;
	public String cellphone;
	public String telephone;
	public String mail;
	public String gender;
	/**
	 * Because attr is transient, Java serialization skips it and it comes back null after
	 * deserialization.
	 */
	public transient String attr; // GetContact sends attr as an object, which ContactsSearchPerformer reads itself
	public String birthday;
	public String birthplace;
	public String telephone1;
	public String telephone2;
	public String telephone3;
	public String department;
	public String position;
	public String type;	
	
	public int level;// 0表示第一级，
	public boolean isExpanded;
	public boolean hasChildren;
}
