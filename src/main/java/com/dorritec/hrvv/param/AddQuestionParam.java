/*
 * Carries a question for creating or editing: the title, the type ID, the description, up to six
 * detail images and deletePic. The current user and company IDs are read from configuration and
 * turned into decimal text when the object is constructed.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

import java.io.File;

public class AddQuestionParam {

	public String loginId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid");// 当前用户loginId
	public String companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");// 当前用户companyId
	public String questionId;// 问题ID
	public String title;// 问题标题
	public String typeId;// 问题类型ID
	public String description;// 问题描述
	public File uploadImage1;// 问题详情图片1
	public File uploadImage2;// 问题详情图片2
	public File uploadImage3;// 问题详情图片3
	public File uploadImage4;// 问题详情图片4
	public File uploadImage5;// 问题详情图片5
	public File uploadImage6;// 问题详情图片6
	public String deletePic;
}
