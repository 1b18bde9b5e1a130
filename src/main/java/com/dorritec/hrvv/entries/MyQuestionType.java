/*
 * Serializable question record with id, time, title, description, type and display status, all
 * kept as strings.
 */
package com.dorritec.hrvv.entries;

import java.io.Serializable;

public class MyQuestionType implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String insertTime;
    public String title;
    public String description;
    public String usingStatus2show;
    public String type;


}
