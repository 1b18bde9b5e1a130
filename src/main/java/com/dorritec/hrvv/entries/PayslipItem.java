/*
 * List entry for one payslip: month, user name, publish time and status.
 */
package com.dorritec.hrvv.entries;

public class PayslipItem{
    public String id;
    public String payMonth;
    public String username;
    public String publishTime;//发布时间
    public String status;//状态

}
