/*
 * Vertical layout that stacks a loading header, the subclass's scrollable view inside a frame, and
 * a loading footer, then hides header and footer with negative padding so only the middle shows.
 * When the inner view reports it is at its top or bottom, a vertical drag is intercepted and
 * turned into a scroll of this whole layout that reveals the header or footer. A small state
 * machine updates their labels and decides on release whether to call the refresh listener. Once a
 * refresh starts, the layout stays open and swallows touches until onRefreshComplete is called.
 */
package com.dorritec.hrvv.view.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorritec.hrvv.R;

/**
 * Wraps a refreshable view between a header shown when it is pulled down from its start and a
 * footer shown when it is pulled up from its end.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The layout scrolls half as far as the finger moves: a 240 px drag scrolls 120 px.
     */
    private static final float FRICTION = 2.0f;
    private static final int SMOOTH_SCROLL_DURATION_MS = 200;

    /**
     * States step from RESET through PULL_TO_REFRESH and RELEASE_TO_REFRESH to REFRESHING, and
     * return to RESET on a release short of the threshold or on onRefreshComplete.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    /**
     * Which edge the current drag started from; it selects header or footer and the sign of the
     * scroll.
     */
    private static final int MODE_PULL_FROM_START = 1;
    private static final int MODE_PULL_FROM_END = 2;

    private int touchSlop;
    /**
     * lastMotion holds the down point until a drag starts, then the latest finger position;
     * initialMotionY stays at the down point, so the pull distance includes the slop crossed
     * before the drag began.
     */
    private float lastMotionX, lastMotionY;
    private float initialMotionY;
    private boolean isBeingDragged;
    private int state = STATE_RESET;
    private int currentMode = MODE_PULL_FROM_START;

    /**
     * Package-visible, so PullToRefreshListView in the same package uses it directly.
     */
    T mRefreshableView;
    private FrameLayout refreshableViewWrapper;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private int loadingLayoutHeight;

    private OnRefreshListener2<T> onRefreshListener2;
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp rounded to pixels, e.g. 120 px at density 2: the height of header and footer and
        // the pull distance needed to arm a refresh.
        loadingLayoutHeight = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);

        mRefreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        headerLayout = new LoadingLayout(context, context.getString(R.string.views_ptr_pull_label),
                context.getString(R.string.views_ptr_release_label),
                context.getString(R.string.pull_to_refresh_refreshing_label));
        footerLayout = new LoadingLayout(context, context.getString(R.string.views_ptr_pull_up_label),
                context.getString(R.string.views_ptr_release_up_label),
                context.getString(R.string.views_ptr_loading_label));

        addView(headerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingLayoutHeight));
        // Height 0 with weight 1 lets the wrapper take all the space the fixed-height header and
        // footer leave.
        addView(refreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(footerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingLayoutHeight));
        // Negative padding pushes header and footer outside the visible area; scrolling by plus or
        // minus loadingLayoutHeight brings exactly one of them into view.
        setPadding(0, -loadingLayoutHeight, 0, -loadingLayoutHeight);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the inner view is scrolled to its start; only then can a pull from the start
     * begin.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the inner view is scrolled to its end; only then can a pull up from the end begin.
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    /**
     * Each call builds a new proxy, but every proxy forwards to the same header and footer, so a
     * setting applies to both edges.
     */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return new LoadingLayoutProxy();
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public final boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /**
     * Does nothing unless a refresh is running; otherwise it scrolls back and resets both layouts.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(STATE_RESET);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Up or cancel ends any drag, and the final event is never taken from the child.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        // Once a drag is under way, every later event is taken so the child stops receiving moves.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // During a refresh moves are intercepted so the child cannot scroll; onTouchEvent
                // then consumes them.
                if (isRefreshing()) {
                    return true;
                }
                checkForDragStart(event);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // When a child consumes the down event only this intercept path sees it, so the
                // start point has to be stored here.
                lastMotionY = initialMotionY = event.getY();
                lastMotionX = event.getX();
                isBeingDragged = false;
                break;
            }
            default:
                break;
        }
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A running refresh consumes every touch, so the layout cannot be dragged again until
        // onRefreshComplete.
        if (isRefreshing()) {
            return true;
        }
        // Gestures that start on a screen edge are declined.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (!isBeingDragged) {
                    checkForDragStart(event);
                }
                // A drag can also begin here when no child took the down event, for example over
                // an empty list.
                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    lastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Claims the gesture only when an edge can be pulled, so the following moves are
                // delivered to this view.
                if (isReadyForPullStart() || isReadyForPullEnd()) {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = event.getX();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // Releasing past the threshold starts a refresh only when a listener is set;
                    // otherwise, or when released short of it, the layout scrolls back.
                    if (state == STATE_RELEASE_TO_REFRESH && onRefreshListener2 != null) {
                        setState(STATE_REFRESHING);
                    } else {
                        setState(STATE_RESET);
                    }
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    private void checkForDragStart(MotionEvent event) {
        final float y = event.getY(), x = event.getX();
        final float diff = y - lastMotionY;
        final float absDiff = Math.abs(diff);
        // A drag begins only when the vertical move exceeds the touch slop and is larger than the
        // horizontal one; with a slop of 16 px, moving 20 px down and 5 px across starts a pull if
        // the view is at its start.
        if (absDiff > touchSlop && absDiff > Math.abs(x - lastMotionX)) {
            // A positive diff is the finger moving down, a pull from the start; a negative one is
            // a pull up from the end. When both edges are ready, the direction alone picks the
            // mode.
            if (diff >= 1f && isReadyForPullStart()) {
                lastMotionY = y;
                lastMotionX = x;
                isBeingDragged = true;
                currentMode = MODE_PULL_FROM_START;
            } else if (diff <= -1f && isReadyForPullEnd()) {
                lastMotionY = y;
                lastMotionX = x;
                isBeingDragged = true;
                currentMode = MODE_PULL_FROM_END;
            }
        }
    }

    private void pullEvent() {
        int newScroll;
        if (currentMode == MODE_PULL_FROM_END) {
            // From the end only upward movement counts and the scroll is positive, showing the
            // footer; from the start only downward movement counts and the scroll is negative.
            // Down at 100 with the finger now at 340 gives min(-240, 0) / 2 = -120.
            newScroll = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
        } else {
            newScroll = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
        }
        // The scroll is capped at half the view's height in either direction.
        int maxScroll = Math.round(getHeight() / FRICTION);
        newScroll = Math.max(-maxScroll, Math.min(maxScroll, newScroll));
        scrollTo(0, newScroll);

        if (newScroll != 0) {
            // Within loadingLayoutHeight the state becomes, or returns to, PULL_TO_REFRESH; beyond
            // it, and only coming from that state, RELEASE_TO_REFRESH. With 120 px, -120 stays at
            // pull and -130 arms release; a first move that jumps straight past 120 leaves the
            // state unchanged, so releasing then only resets.
            if (state != STATE_PULL_TO_REFRESH && loadingLayoutHeight >= Math.abs(newScroll)) {
                setState(STATE_PULL_TO_REFRESH);
            } else if (state == STATE_PULL_TO_REFRESH && loadingLayoutHeight < Math.abs(newScroll)) {
                setState(STATE_RELEASE_TO_REFRESH);
            }
        }
    }

    private LoadingLayout currentLayout() {
        return currentMode == MODE_PULL_FROM_END ? footerLayout : headerLayout;
    }

    /**
     * The state is stored before any callback runs, so a listener that calls onRefreshComplete
     * straight away resets it at once.
     */
    private void setState(int newState) {
        state = newState;
        switch (newState) {
            case STATE_PULL_TO_REFRESH:
                currentLayout().pullToRefresh();
                break;
            case STATE_RELEASE_TO_REFRESH:
                currentLayout().releaseToRefresh();
                break;
            case STATE_REFRESHING:
                currentLayout().refreshing();
                // Scrolls to exactly the header or footer height so the loading row stays in view
                // during the refresh, whatever the pull distance was.
                smoothScrollTo(currentMode == MODE_PULL_FROM_END ? loadingLayoutHeight : -loadingLayoutHeight);
                if (onRefreshListener2 != null) {
                    if (currentMode == MODE_PULL_FROM_END) {
                        onRefreshListener2.onPullUpToRefresh(this);
                    } else {
                        onRefreshListener2.onPullDownToRefresh(this);
                    }
                }
                break;
            // RESET clears the drag flag and both layouts, whichever edge was used, and scrolls
            // back to 0.
            default:
                isBeingDragged = false;
                headerLayout.reset();
                footerLayout.reset();
                smoothScrollTo(0);
                break;
        }
    }

    private void smoothScrollTo(int y) {
        // Cancelling first stops an earlier animation from fighting the new target.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        // Nothing to animate when the layout is already there.
        if (getScrollY() == y) {
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Moves this whole layout, not the inner view.
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Forwards each setting to both header and footer.
     */
    private class LoadingLayoutProxy implements ILoadingLayout {

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            headerLayout.setLastUpdatedLabel(label);
            footerLayout.setLastUpdatedLabel(label);
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            headerLayout.setLoadingDrawable(drawable);
            footerLayout.setLoadingDrawable(drawable);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            headerLayout.setPullLabel(pullLabel);
            footerLayout.setPullLabel(pullLabel);
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            headerLayout.setRefreshingLabel(refreshingLabel);
            footerLayout.setRefreshingLabel(refreshingLabel);
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            headerLayout.setReleaseLabel(releaseLabel);
            footerLayout.setReleaseLabel(releaseLabel);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            headerLayout.setTextTypeface(tf);
            footerLayout.setTextTypeface(tf);
        }
    }

    /**
     * Header or footer row: a small spinner shown only while refreshing, the state label, and an
     * optional last-updated line below it.
     */
    private static class LoadingLayout extends FrameLayout implements ILoadingLayout {

        private final ProgressBar progress;
        private final TextView label;
        private final TextView subLabel;
        private CharSequence pullLabel;
        private CharSequence releaseLabel;
        private CharSequence refreshingLabel;

        LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel,
                      CharSequence refreshingLabel) {
            super(context);
            this.pullLabel = pullLabel;
            this.releaseLabel = releaseLabel;
            this.refreshingLabel = refreshingLabel;
            float density = getResources().getDisplayMetrics().density;

            LinearLayout inner = new LinearLayout(context);
            inner.setGravity(Gravity.CENTER_VERTICAL);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progress.setVisibility(View.GONE);
            // The spinner stays GONE until refreshing(), so an idle row shows only text.
            inner.addView(progress, new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density)));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            texts.setPadding((int) (8 * density), 0, (int) (8 * density), 0);
            label = new TextView(context);
            label.setText(pullLabel);
            texts.addView(label);
            subLabel = new TextView(context);
            subLabel.setTextSize(12);
            subLabel.setVisibility(View.GONE);
            texts.addView(subLabel);
            inner.addView(texts);

            addView(inner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        void pullToRefresh() {
            label.setText(pullLabel);
        }

        void releaseToRefresh() {
            label.setText(releaseLabel);
        }

        void refreshing() {
            label.setText(refreshingLabel);
            progress.setVisibility(View.VISIBLE);
        }

        void reset() {
            label.setText(pullLabel);
            progress.setVisibility(View.GONE);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence text) {
            subLabel.setText(text);
            // Hides the line for null or empty text so it takes no space.
            subLabel.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            progress.setIndeterminateDrawable(drawable);
        }

        /**
         * Stores the text only; the visible label changes at the next pullToRefresh or reset call.
         */
        @Override
        public void setPullLabel(CharSequence pullLabel) {
            this.pullLabel = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            this.refreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            this.releaseLabel = releaseLabel;
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            label.setTypeface(tf);
            subLabel.setTypeface(tf);
        }
    }
}
