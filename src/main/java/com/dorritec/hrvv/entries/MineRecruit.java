package com.dorritec.hrvv.entries;

public class MineRecruit {
    public String id;//岗位Id
    public String insertTime;// 时间
    public String name; //名字
    public String recruitTitle;//岗位名称
    /**
     * Status codes are strings, so compare with "0" and so on, not with ints.
     */
    public String usingStatus;//0 新送达，1 职位切换，2 已面试，3 已入职，4 已离职，5 未录取
}
