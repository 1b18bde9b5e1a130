/*
 * Response carrying one staff profile in datas. Many values come in pairs of a raw field and a
 * 2show field, such as gender and gender2show or nation and nation2show, and insert and update
 * times also have 2showBr variants. Every field is a string, including status and enum fields, so
 * no conversion happens here.
 */
package com.dorritec.hrvv.entries;

public class StaffInfo extends Result {

    public Staff datas;


    /**
     * Staff is a non-static inner class, so building one requires an enclosing StaffInfo instance,
     * as in outer.new Staff().
     */
    public class Staff {
        public String birthday;
        public String birthday2show;
        public String birthplace;
        public String birthplace2show;
        public String cellphone;
        /**
         * cellphone and cellphoneNew are separate fields, and neither is derived from the other
         * here.
         */
        public String cellphoneNew;
        public String companyId;
        public String companyName;
        public String degree2show;
        public String degreeV;
        public String deptId;
        public String deptName;
        public String education;
        public String education2show;
        public String gender;
        public String gender2show;
        public String id;
        public String infoChangeId;

        public String insertTime;
        public String insertTime2show;
        public String insertTime2showBr;
        public String insertUserId;
        public String insertUserType;
        public String mail;
        public String maritalStatus;
        public String maritalStatus2show;
        public String nation;
        public String nation2show;
        public String parentId;
        public String photo;
        public String relationFlag;

        public String relationship;
        public String remarkName;
        public String showContent;
        public String showFlag;
        public String telephone1;
        public String telephone2;
        public String telephone3;
        public String updateTime;
        public String updateTime2show;
        public String updateTime2showBr;
        public String updateUserId;
        public String updateUserType;
        public String userCard;
        public String userCode;
        public String userDuty;
        public String userName;
        public String usingStatus;
        public String usingStatus2show;


        public String usingStatusEnum;

    }
}
