/*
 * Posts the given parameters to the user.do endpoint and parses the JSON reply into a UserInfo.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.UserInfo;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

public class UserSearchPerformer extends WebSearchPerformer {
    public UserSearchPerformer(String keyword) {
        super(0, keyword, Type.TYPE_POST);
    }

    @Override
    protected String getUrl(String keyword) {
        // The keyword is appended with no separator, so a keyword of "?id=1" yields a URL ending
        // in user.do?id=1.
        return "http://server.example:7070/V0102/user.do" + keyword;
    }

    @Override
    protected Object searchPage(String result) {
        return JsonUtils.toObject(result, UserInfo.class);
    }
}
