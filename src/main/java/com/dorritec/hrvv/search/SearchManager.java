/*
 * Contract for running SearchPerformer jobs, reporting to a SearchManagerListener, stopping all
 * jobs or those of one caller token, and a timed shutdown.
 */
package com.dorritec.hrvv.search;

import java.util.concurrent.TimeUnit;

public interface SearchManager {
    public void perform(SearchPerformer performer);

    public void registerListener(SearchManagerListener listener);

    public void stop();

    public void stop(long callerToken);

    public boolean shutdown(long timeout, TimeUnit timeUnit);
}
