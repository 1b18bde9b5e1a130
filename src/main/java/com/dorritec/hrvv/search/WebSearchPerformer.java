/*
 * Runs a single web search and passes the parsed result to the inherited onResults. For GET, the
 * subclass's getUrl builds the URL from params. For POST, getUrl gets an empty string and params
 * become the request body. The response text is logged, an empty datas string is rewritten to
 * null, and the subclass's searchPage parses it. If getType() is neither GET nor POST, the
 * response stays null, parsing is skipped and null is reported.
 */
package com.dorritec.hrvv.search;

import com.dorritec.hrvv.core.HttpFetcher;
import com.dorritec.hrvv.utils.Logger;

import java.io.IOException;

public abstract class WebSearchPerformer extends AbstractSearchPerformer {

    private static final String TAG = "WebSearchPerformer";

    private String params;
    
    public WebSearchPerformer(long token, String params, Type type) {
        super(token,type);
        this.params = params;
    }

    @Override
    public void perform() throws IOException {
        onResults(this, searchPage());
    }

    /**
     * This private no-argument overload does the fetch; the abstract one-argument overload parses
     * the text.
     */
    private Object searchPage() throws IOException {
        String result = null;
        if (getType() == Type.TYPE_GET) {
            String url = getUrl(params);
            result = fetchSearchPage(url);
        } else if (getType() == Type.TYPE_POST) {
            String url = getUrl("");
            result = post(url);
        }
        Object resultObj = null;
        if (result != null) {
            Logger.i(TAG, "result: " + result);
            // Turns "datas":"" into "datas":null so the subclass parser gets null rather than an
            // empty string for datas; no other text is changed.
            result=result.replace("\"datas\":\"\"","\"datas\":null");
            resultObj = searchPage(result);
        }
        return resultObj;
    }

    private String post(String url) throws IOException {
        HttpFetcher fetcher = new HttpFetcher(url);
        byte[] data = fetcher.post(params, "UTF-8");
        // The response bytes are decoded with the platform default charset.
        return new String(data);
    }

    protected String fetchSearchPage(String url) throws IOException {
        HttpFetcher fetcher = new HttpFetcher(url);
        byte[] data = fetcher.fetch();
        return new String(data);
    }

    protected abstract Object searchPage(String result);
    protected abstract String getUrl(String params);
}
