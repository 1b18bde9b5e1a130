/*
 * Extends ListView with a hidden header row that a downward drag at the top of the list turns into
 * a refresh, and a footer row that asks for the next page. onTouchEvent moves headState through
 * DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and setHeadState keeps the header's
 * text, spinner and top padding in step; the caller ends a refresh with onRefreshComplete.
 * updateFooter shows the footer only while a load-more listener is set, loading more is enabled
 * and the adapter has rows. startLoadMore runs on a footer tap or, with autoLoadMore, when
 * scrolling stops at the end, and the caller ends it with onLoadMoreComplete. startLoadMore is
 * refused while a refresh runs, and drags and the automatic refresh on window focus are ignored
 * while loading more.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorritec.hrvv.R;

/**
 * ListView with a pull-down header that refreshes and a footer that loads the next page, either
 * when tapped or, with auto load more, when the list comes to rest at its end.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Finger travel is divided by this, so the header moves one pixel for every three dragged;
     * e.g. a 150 px drag gives an offset of 50.
     */
    private static final int RATIO = 3;

    /**
     * Header states; headState holds one of them, and apart from its initial value only
     * setHeadState assigns it, so the header views always match it.
     */
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private LinearLayout headView;
    private TextView headText;
    private ProgressBar headProgress;
    /**
     * Measured once in init; a top padding of -headHeight hides the header above the list and 0
     * shows it in full.
     */
    private int headHeight;

    private LinearLayout footContent;
    private TextView footText;
    private ProgressBar footProgress;

    private int headState = DONE;
    /**
     * True from startLoadMore until onLoadMoreComplete; while set, no further load starts and
     * drags do not move the header.
     */
    private boolean loadingMore;
    /**
     * Whether startY holds the start of the current drag; cleared on up or cancel so the next
     * gesture records its own start.
     */
    private boolean recorded;
    private int startY;

    private boolean canRefresh;
    private boolean canLoadMore;
    private boolean autoLoadMore = true;
    /**
     * autoRefreshPending allows one automatic refresh: refreshOnUIChanged clears it, and losing
     * focus while idle or enabling doRefreshOnUIChanged sets it again.
     */
    private boolean doRefreshOnUIChanged;
    private boolean autoRefreshPending = true;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private ListAdapter rawAdapter;
    /**
     * Keeps the footer in step with the adapter, since updateFooter hides it whenever the adapter
     * has no rows.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateFooter();
        }

        @Override
        public void onInvalidated() {
            updateFooter();
        }
    };

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // All sizes below are dp converted to pixels for this screen.
        int pad = dp(12);

        headView = new LinearLayout(context);
        headView.setGravity(Gravity.CENTER);
        headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headProgress.setVisibility(View.GONE);
        headView.addView(headProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        headText = new TextView(context);
        headText.setPadding(dp(8), pad, dp(8), pad);
        headText.setText(R.string.views_ptr_pull_label);
        headView.addView(headText);
        headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measuring with no size limits gives the header's natural height before any layout, so
        // headHeight is known before the first drag.
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -headHeight, 0, 0);
        // Added first, as a non-selectable header, so it takes list position 0;
        // getFirstVisiblePosition() == 0 in onTouchEvent therefore means the header row is at the
        // top.
        addHeaderView(headView, null, false);

        // footView stays in the list at all times; only footContent inside it is hidden or shown,
        // so the footer never has to be removed or added again.
        LinearLayout footView = new LinearLayout(context);
        footView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footContent = new LinearLayout(context);
        footContent.setGravity(Gravity.CENTER);
        footProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footProgress.setVisibility(View.GONE);
        footContent.addView(footProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        footText = new TextView(context);
        footText.setPadding(dp(8), pad, dp(8), pad);
        footText.setText(R.string.views_ptr_load_more_label);
        footContent.addView(footText);
        footContent.setVisibility(View.GONE);
        footContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footView.addView(footContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footView, null, false);

        // The list listens to its own scrolling to start auto load more.
        setOnScrollListener(this);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel; e.g. 12 dp at density 1.5 gives 12 * 1.5 + 0.5 = 18.5, cast
        // to 18.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Moves the observer from the old adapter to the new one so footer updates follow only the
        // adapter in use; a null adapter detaches without attaching anything.
        if (rawAdapter != null) {
            rawAdapter.unregisterDataSetObserver(dataObserver);
        }
        rawAdapter = adapter;
        if (rawAdapter != null) {
            rawAdapter.registerDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
        // Recomputes the footer for the new adapter's row count.
        updateFooter();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        // A non-null listener turns refreshing on, but null leaves canRefresh unchanged;
        // setCanRefresh(false) is needed to turn it off.
        if (listener != null) {
            canRefresh = true;
        }
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        // As with refreshing, null does not clear canLoadMore; the footer still hides because
        // updateFooter also requires a listener.
        if (listener != null) {
            canLoadMore = true;
        }
        updateFooter();
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        updateFooter();
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /**
     * While set, the list refreshes by itself whenever its window gains focus and it holds no
     * rows yet.
     */
    public void setDoRefreshOnUIChanged(boolean doRefreshOnUIChanged) {
        this.doRefreshOnUIChanged = doRefreshOnUIChanged;
        if (doRefreshOnUIChanged) {
            // Enabling sets the one-shot flag again so the next focus gain on an empty list can
            // refresh.
            autoRefreshPending = true;
        }
    }

    public void onRefreshComplete() {
        // The caller must call this after each onRefresh; until then REFRESHING keeps the header
        // open and blocks both new drags and load more.
        setHeadState(DONE);
    }

    public void onLoadMoreComplete() {
        // Must follow each onLoadMore, otherwise loadingMore stays true and the footer keeps its
        // loading label.
        loadingMore = false;
        updateFooter();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Gaining focus tries the automatic refresh; losing it while nothing is running allows the
        // next focus gain to refresh again.
        if (hasWindowFocus) {
            refreshOnUIChanged();
        } else if (headState == DONE && !loadingMore) {
            autoRefreshPending = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Covers a view attached to a window that already has focus; the check is posted so it
        // runs after the current message, once attaching has returned.
        if (hasWindowFocus()) {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshOnUIChanged();
                }
            });
        }
    }

    private void refreshOnUIChanged() {
        // Every condition must hold; e.g. an adapter with 3 rows never triggers it, and the flag
        // is cleared before onRefresh so a second focus gain does not refresh twice.
        if (doRefreshOnUIChanged && autoRefreshPending && canRefresh && headState == DONE
                && !loadingMore && dataCount() == 0) {
            autoRefreshPending = false;
            setHeadState(REFRESHING);
            onRefresh();
        }
    }

    private int dataCount() {
        // Counts only the caller's adapter, not the header and footer rows ListView adds, so an
        // empty adapter gives 0.
        return rawAdapter == null ? 0 : rawAdapter.getCount();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With refreshing off, every event goes straight to ListView.
        if (canRefresh) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A gesture that begins with the list scrolled down is recorded later, in
                    // MOVE, once the first visible position becomes 0.
                    if (getFirstVisiblePosition() == 0) {
                        recorded = true;
                        startY = (int) ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int y = (int) ev.getY();
                    if (!recorded && getFirstVisiblePosition() == 0) {
                        recorded = true;
                        startY = y;
                    }
                    if (recorded && headState != REFRESHING && !loadingMore) {
                        // Example: startY 100 and y 250 give (250 - 100) / 3 = 50; with headHeight
                        // 40 that reaches the threshold, so the state becomes RELEASE_TO_REFRESH.
                        int offset = (y - startY) / RATIO;
                        if (headState == RELEASE_TO_REFRESH) {
                            // Keeps the list at its top while the header is being pulled.
                            setSelection(0);
                            if (offset <= 0) {
                                setHeadState(DONE);
                            } else if (offset < headHeight) {
                                setHeadState(PULL_TO_REFRESH);
                            }
                        } else if (headState == PULL_TO_REFRESH) {
                            setSelection(0);
                            if (offset <= 0) {
                                setHeadState(DONE);
                            } else if (offset >= headHeight) {
                                setHeadState(RELEASE_TO_REFRESH);
                            }
                        } else if (offset > 0) {
                            setHeadState(offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                        }
                        if (headState == PULL_TO_REFRESH || headState == RELEASE_TO_REFRESH) {
                            // The top padding follows the finger: offset 0 keeps the header hidden
                            // at -headHeight, offset headHeight shows it in full, and more adds
                            // space above it; e.g. offset 50 with height 40 gives padding 10.
                            headView.setPadding(0, offset - headHeight, 0, 0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Releasing short of the threshold hides the header again; releasing past it
                    // starts the refresh and calls the listener.
                    if (headState == PULL_TO_REFRESH) {
                        setHeadState(DONE);
                    } else if (headState == RELEASE_TO_REFRESH) {
                        setHeadState(REFRESHING);
                        onRefresh();
                    }
                    recorded = false;
                    break;
                default:
                    break;
            }
        }
        // Events always go on to ListView, so scrolling and item clicks keep working during a
        // pull.
        return super.onTouchEvent(ev);
    }

    private void setHeadState(int state) {
        headState = state;
        switch (state) {
            case PULL_TO_REFRESH:
                headProgress.setVisibility(View.GONE);
                headText.setText(R.string.views_ptr_pull_label);
                break;
            case RELEASE_TO_REFRESH:
                headProgress.setVisibility(View.GONE);
                headText.setText(R.string.views_ptr_release_label);
                break;
            case REFRESHING:
                headProgress.setVisibility(View.VISIBLE);
                headText.setText(R.string.pull_to_refresh_refreshing_label);
                // REFRESHING pins the header fully open at padding 0 until onRefreshComplete.
                headView.setPadding(0, 0, 0, 0);
                break;
            // Also covers DONE: the header goes back to its pull label and is hidden again.
            default:
                headProgress.setVisibility(View.GONE);
                headText.setText(R.string.views_ptr_pull_label);
                headView.setPadding(0, -headHeight, 0, 0);
                break;
        }
    }

    private void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Returns without effect when there is no listener, loading is off, a load or a refresh is
        // running, or the adapter is empty, so a tap and an automatic trigger together start at
        // most one load.
        if (loadMoreListener == null || !canLoadMore || loadingMore || headState == REFRESHING
                || dataCount() == 0) {
            return;
        }
        // The flag and footer are set before the listener runs, so a listener that calls
        // onLoadMoreComplete at once leaves the footer idle again.
        loadingMore = true;
        updateFooter();
        loadMoreListener.onLoadMore();
    }

    private void updateFooter() {
        // The footer shows only when there is a listener, loading more is allowed and there are
        // data rows; the label follows loadingMore whether it shows or not.
        boolean show = loadMoreListener != null && canLoadMore && dataCount() > 0;
        footContent.setVisibility(show ? View.VISIBLE : View.GONE);
        if (loadingMore) {
            footProgress.setVisibility(View.VISIBLE);
            footText.setText(R.string.views_ptr_loading_label);
        } else {
            footProgress.setVisibility(View.GONE);
            footText.setText(R.string.views_ptr_load_more_label);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so this asks whether the footer row is on
        // screen; e.g. 10 data rows make getCount 12, and the last visible position must reach 11.
        if (scrollState == SCROLL_STATE_IDLE && autoLoadMore
                && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
