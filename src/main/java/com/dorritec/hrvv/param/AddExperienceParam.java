/*
 * Carries an experience-share post for creating or editing: the title, the description, up to six
 * image files and deletePic. The user and company IDs are read from configuration as decimal text
 * when the object is constructed.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

import java.io.File;

public class AddExperienceParam {

	public String loginId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid");// 当前用户loginId
	public String companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");// 当前用户companyId
	public String shareId;// 经验分享ID
	public String title;// 经验分享标题
	public String description;// 经验分享描述
	public File uploadImage1;// 经验分享图片1
	public File uploadImage2;// 经验分享图片2
	public File uploadImage3;// 经验分享图片3
	public File uploadImage4;// 经验分享图片4
	public File uploadImage5;// 经验分享图片5
	public File uploadImage6;// 经验分享图片6
	public String deletePic;
}
