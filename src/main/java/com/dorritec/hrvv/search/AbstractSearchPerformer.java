package com.dorritec.hrvv.search;

public abstract class AbstractSearchPerformer implements SearchPerformer {

    private final long token;
    private final Type type;
    private volatile boolean stopped;
    private SearchListener listener;

    public AbstractSearchPerformer(long token, Type type) {
        this.token = token;
        this.type = type;
    }

    @Override
    public long getToken() {
        return token;
    }

    public Type getType() {
        return type;
    }

    @Override
    public void registerListener(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    /**
     * Hands the result to the registered listener unless the performer was stopped.
     */
    protected void onResults(SearchPerformer performer, Object result) {
        if (!stopped && listener != null) {
            listener.onResults(performer, result);
        }
    }
}
