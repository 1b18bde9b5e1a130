/*
 * Callbacks a SearchManager user receives for a finished token, for results and for errors.
 */
package com.dorritec.hrvv.search;

public interface SearchManagerListener {
    public void onFinished(long callerToken);

    public void onResults(SearchPerformer searchPerformer, Object result);

    public void onErrored();
}
