/*
 * Contract for one stoppable search job, identified by a token, that reports its results to a
 * SearchListener.
 */
package com.dorritec.hrvv.search;

import java.io.IOException;

public interface SearchPerformer {
    public void perform() throws IOException;

    public void registerListener(SearchListener listener);

    public void stop();

    public boolean isStopped();

    public long getToken();
}
