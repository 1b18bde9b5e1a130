package com.dorritec.hrvv.search;

import android.os.Handler;
import android.os.Looper;

import com.dorritec.hrvv.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each performer on a background pool thread. Results, onErrored (the performer threw) and
 * onFinished(token) (no task of that token left) reach the listener on the main thread, so a
 * screen that starts a search in onCreate and registers its listener in onResume gets the answer.
 */
public class SearchManagerImpl implements SearchManager {

    private static final String TAG = "SearchManagerImpl";
    private static final int THREADS = 4;

    private final ExecutorService executor;
    private final List<SearchTask> tasks;
    private volatile SearchManagerListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SearchManagerImpl() {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "SearchManager-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        tasks = new ArrayList<SearchTask>();
    }

    @Override
    public void perform(final SearchPerformer performer) {
        performer.registerListener(new SearchListener() {
            @Override
            public void onResults(final SearchPerformer searchPerformer, final Object result) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        SearchManagerListener l = listener;
                        if (l != null && !searchPerformer.isStopped()) {
                            l.onResults(searchPerformer, result);
                        }
                    }
                });
            }
        });
        SearchTask task = new SearchTask(performer);
        synchronized (tasks) {
            tasks.add(task);
        }
        executor.execute(task);
    }

    @Override
    public void registerListener(SearchManagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void stop() {
        synchronized (tasks) {
            for (SearchTask task : tasks) {
                task.performer.stop();
            }
            tasks.clear();
        }
    }

    @Override
    public void stop(long callerToken) {
        synchronized (tasks) {
            for (int i = tasks.size() - 1; i >= 0; i--) {
                SearchTask task = tasks.get(i);
                if (task.performer.getToken() == callerToken) {
                    task.performer.stop();
                    tasks.remove(i);
                }
            }
        }
    }

    @Override
    public boolean shutdown(long timeout, TimeUnit timeUnit) {
        stop();
        executor.shutdown();
        try {
            return executor.awaitTermination(timeout, timeUnit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private void onTaskDone(SearchTask done) {
        final long token = done.performer.getToken();
        synchronized (tasks) {
            if (!tasks.remove(done)) {
                return;
            }
            for (SearchTask task : tasks) {
                if (task.performer.getToken() == token) {
                    return;
                }
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                SearchManagerListener l = listener;
                if (l != null) {
                    l.onFinished(token);
                }
            }
        });
    }

    private final class SearchTask implements Runnable {

        private final SearchPerformer performer;

        SearchTask(SearchPerformer performer) {
            this.performer = performer;
        }

        @Override
        public void run() {
            try {
                if (!performer.isStopped()) {
                    performer.perform();
                }
            } catch (Throwable e) {
                Logger.e(TAG, "Error performing search " + performer, e);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        SearchManagerListener l = listener;
                        if (l != null && !performer.isStopped()) {
                            l.onErrored();
                        }
                    }
                });
            } finally {
                onTaskDone(this);
            }
        }
    }
}
