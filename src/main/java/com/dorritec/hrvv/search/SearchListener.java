/*
 * Callback that receives a search result object along with the performer that produced it.
 */
package com.dorritec.hrvv.search;

public interface SearchListener {
    public void onResults(SearchPerformer searchPerformer, Object result);
}
