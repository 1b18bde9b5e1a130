/*
 * Serializable person record with contact, department and company fields, plus two sort keys,
 * pinyin and sortLetters, that are filled only through their setters.
 */
package com.dorritec.hrvv.entries;

import com.dorritec.hrvv.utils.StringUtils;

import java.io.Serializable;

public class People implements Serializable {
    private static final long serialVersionUID = -981917774278374333L;

    public String pinyin;
    public String userId;
    public String companyId;
    public String userName;
    public String cellphone;
    public String userDuty;
    public String mail;
    public String gender;
    public String photo;
    public String deptId;
    public String deptName;
    public String companyName;
    public String telephone1;
    public String telephone2;
    public String telephone3;
    public String userCode;
    public String gender2show;

	/**
	 * Not derived from pinyin or the name here; it stays null until setSortLetters is called.
	 */
	private String sortLetters; // 显示首字母

    /**
     * Stores StringUtils.getPinYinHeadChar(name) rather than the argument itself, so callers pass
     * the source text, not a ready pinyin string.
     */
    public void setPinyin(String name) {
        this.pinyin = StringUtils.getPinYinHeadChar(name);
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
