package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

import java.io.File;
import java.io.Serializable;

/**
 * Sign-in record. It is Serializable, so every field type must stay serializable; File is. The ids
 * are captured from preferences at construction, and up to six images go in fixed slots.
 */
public class AddSubmitSignParam implements Serializable {

	public String loginId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid");// 当前用户loginId
	public String companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");// 当前用户companyId
	public String signDate;// 签到日期
	public String signTime;// 签到时间
	public String description;// 签到日志
	public String address;// 签到地址
	public String addressRemark;// 签到地址备注
	public String signWeek;// 签到星期
	public int signStatus;// 签到状态
	public String version;// 当前版本
	public String classes;// 签到班次
	public File uploadImage1;// 上传图片1
	public File uploadImage2;// 上传图片2
	public File uploadImage3;// 上传图片3
	public File uploadImage4;// 上传图片4
	public File uploadImage5;// 上传图片5
	public File uploadImage6;// 上传图片6

}
