/*
 * Process-wide entry point that runs SearchPerformers through a SearchManagerImpl and forwards the
 * manager's events to a single outside listener. performSearch stops whatever is running before
 * starting the new performer. The inner ManagerListener relays results, completion and errors.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.search.SearchManager;
import com.dorritec.hrvv.search.SearchManagerImpl;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;

public final class LocalSearchEngine 
{
	private static LocalSearchEngine instance = new LocalSearchEngine();
	private final SearchManager manager;
	/**
	 * Only one listener is held; registering another replaces the previous one.
	 */
	private SearchManagerListener listener;	
	private boolean searchFinished;	
	
	private LocalSearchEngine()
	{
		manager = new SearchManagerImpl();
		manager.registerListener(new ManagerListener());
	}
	
	public static LocalSearchEngine instance()
	{
		return instance;
	}
	
	public void registerListener(SearchManagerListener listener)
	{
		this.listener = listener;
	}
	
	public void unregisterListener(SearchManagerListener listener)
	{
		// Compared by identity, so a stale caller cannot clear a newer listener.
		if(this.listener == listener)
			this.listener = null;
	}
	
	private void onFinished(long token)
	{
		searchFinished = true;
		
		if(listener != null)
			listener.onFinished(token);
	}
	
	private final class ManagerListener implements SearchManagerListener
	{
		public void onResults(SearchPerformer performer, Object object) 
		{	
			// With no listener, or once the performer is stopped, results are discarded and the
			// performer is told to stop.
			if(listener == null || performer.isStopped())
				performer.stop();
			else
				listener.onResults(performer, object);
		}
		
		public void onFinished(long token) 
		{
			LocalSearchEngine.this.onFinished(token);
		}

		public void onErrored() 
		{			
			if(listener != null)
				listener.onErrored();
		}
	}
	
	public void performSearch(SearchPerformer sp)
	{
		manager.stop();
		searchFinished = false;
		manager.perform(sp);	
	}
}
