/*
 * Fetches a page of policies with a GET request and parses the JSON reply into a PolicyList.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.PolicyList;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

public class PolicySearchPerformer extends WebSearchPerformer {
    private int filetype;
    public PolicySearchPerformer(String keyword,int filetype) {
        super(0, keyword, Type.TYPE_GET);
        this.filetype = filetype;
    }

    @Override
    protected String getUrl(String keyword) {
        // The keyword is appended with no separator, so a keyword of "?page=1" yields a URL ending
        // in page.do?page=1.
        return "http://server.example:7070/V0102/policy/page.do" + keyword;
    }

    @Override
    protected Object searchPage(String result) {
        return JsonUtils.toObject(result,
                PolicyList.class);
    }
}
