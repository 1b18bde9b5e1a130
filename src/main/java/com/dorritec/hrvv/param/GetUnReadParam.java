/*
 * Holds the login and company ids, turned into decimal strings from stored preference longs at
 * construction, plus a type string that callers set.
 */
package com.dorritec.hrvv.param;

import com.dorritec.hrvv.core.ConfigurationManager;

public class GetUnReadParam {
    public String loginId = "" + ConfigurationManager.instance()
            .getLong("hrvv.prefs.userid");
    public String companyId = "" + ConfigurationManager.instance()
            .getLong("hrvv.prefs.companyid");
    public String type;
}
