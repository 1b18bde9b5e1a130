/*
 * Posts a review to one of five endpoints chosen by category and parses the JSON reply as a
 * Comment.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.Comment;
import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class ReviewSearchPerformer extends WebSearchPerformer {
    /**
     * Endpoint chosen at construction; the keyword is appended to it for every request.
     */
    private String baseUrl;

    public ReviewSearchPerformer(String keyword) {
        super(0, keyword, Type.TYPE_POST);
    }

    /**
     * Looks the category up in urlMaps, whose keys are activity, notice, news, policy and manual.
     */
    public ReviewSearchPerformer(String keyword,String category) {
        super(0, keyword, Type.TYPE_POST);
        baseUrl = urlMaps.get(category);
    }

    /**
     * Filled by the static block during class initialisation, before any constructor can read it.
     */
    private static Map<String, String> urlMaps = new HashMap<String, String>();
    static {
        urlMaps.put("activity", "http://server.example:7070/V0102/DoActivityReview/2J.do");
        urlMaps.put("notice", "http://server.example:7070/V0102/DoNoticeReview/2J.do");
        urlMaps.put("news", "http://server.example:7070/V0102/DoNewsReview/2J.do");
        urlMaps.put("policy", "http://server.example:7070/V0102/DoPolicyReview/2J.do");
        urlMaps.put("manual", "http://server.example:7070/V0102/DoManualReview/2J.do");
    }

    @Override
    protected String getUrl(String keyword) {
        // With the one-argument constructor, or with an unmapped category, baseUrl is null, and
        // string concatenation then puts the text "null" in front of the keyword.
        return baseUrl + keyword;        
    }

    @Override
    protected Object searchPage(String result) {
        return JsonUtils.toObject(result,Comment.class);
    }
}
