/*
 * Request holder for a paged course list: the login and company ids are copied from stored
 * preferences as decimal strings when each instance is built, and callers set the paging and
 * listType ints.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

public class GetTrainningCourseParam {
    
    /**
     * Three int codes, 1 to 3, declared beside the listType field; nothing in this class checks
     * which value listType holds.
     */
    public static final int TRAINNING_COURSE_LIST_TYPE_ALL  =   1;
    public static final int TRAINNING_COURSE_LIST_TYPE_MINE =   2;
    public static final int TRAINNING_COURSE_LIST_TYPE_LAST =   3;
    
    public String loginId = "" + ConfigurationManager.instance()
            .getLong("hrvv.prefs.userid");
    public String companyId = "" + ConfigurationManager.instance()
            .getLong("hrvv.prefs.companyid");
    public int pageNumber;
    public int pageSize;
    public int listType;
}
