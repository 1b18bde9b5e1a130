/*
 * Request holder whose login and company ids are filled from stored preference longs as decimal
 * strings when each instance is created; the other five strings stay null until callers set them.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

public class InternalRecommendParam {
    public String loginId = "" + ConfigurationManager.instance()
            .getLong("hrvv.prefs.userid");
    public String companyId = "" + ConfigurationManager.instance()
            .getLong("hrvv.prefs.companyid");
    public String recruitId;
    public String cellphone;
    public String internalId;
    public String description;
    public String name;
}
