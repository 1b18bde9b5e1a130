package com.dorritec.hrvv.views;

import android.support.v4.view.ViewPager;

/**
 * Indicators also receive ViewPager page events, so they must be registered with the pager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public static enum IndicatorType {
        DEFAULT,

        ANIM_LINE,

        ANIM_CIRCLE
    }

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view view
     * @param initialPosition the initial position
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>
     * Set the current page of both the ViewPager and indicator. This must be
     * used if you need to set the page before the views are drawn on screen (e.g.,
     * default start page).
     *
     * @param item
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * once the view pager component's adapter data set changed, this method
     * should be call before the indicator need relayout or drawing.
     */
    void notifyDataSetChanged();
}
