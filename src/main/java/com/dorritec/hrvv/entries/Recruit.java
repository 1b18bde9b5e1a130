/*
 * Serializable job posting with title, time, headcount, job properties, experience, education,
 * salary, address, award, recommend code, content and list image, all as strings.
 */
package com.dorritec.hrvv.entries;

import java.io.Serializable;

public class Recruit implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String insertTime;
    public String recruitNumber;
    public String jobProperties;
    public String experience;
    public String education;
    public String salary;
    public String address;
    public String award;
    public String recommendCode;
    public String id;
    public String content;
    public String listImg;
}
