/*
 * Carries an idle-item listing for creating or editing: the title, price, description, contact
 * name, phone, up to six image files and deletePic. The current user and company IDs come from
 * configuration as decimal text at construction.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

import java.io.File;

public class AddFleaParam {

	public String loginId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid");// 当前用户loginId
	public String companyId = "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid");// 当前用户companyId
	public String fleaId;// 闲置物品ID
	public String title;// 闲置物品标题
	public String price;// 闲置物品价格
	public String description;// 闲置物品描述
	public String contact;// 闲置物品联系人
	public String cellphone;// 闲置物品联系电话
	public File uploadImage1;// 闲置物品图片1
	public File uploadImage2;// 闲置物品图片2
	public File uploadImage3;// 闲置物品图片3
	public File uploadImage4;// 闲置物品图片4
	public File uploadImage5;// 闲置物品图片5
	public File uploadImage6;// 闲置物品图片6
	public String deletePic;
}
