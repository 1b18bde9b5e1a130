/*
 * Response for one flea market post. Its datas holds the full detail: description, price, contact
 * and cellphone, picture and thumbnail, a delete reason, and the poster's photo, department and
 * phone.
 */
package com.dorritec.hrvv.entries;

public class FleaMarketDetailInfo extends Result{

	public FleaMarketDetail datas;

	public class FleaMarketDetail{
        public String	id;
        public String	title;
        public String	description;
        public String	price;
        public String	postedby;
        public String	contact;
        public String	cellphone;
        public String	deleteReason;
        public String	picture;
        public String	pictureThumb;
        public String	loginId;
        public String	insertTime;
        
        public String  postPhoto; //发布换物图片
        public String	postDeptName;//发布换物用户部门
        public String	postCellphone ; // 发布换物用户电话
	}
}
