/*
 * Feeds a ViewPager a looping strip of pre-built views. The caller fills the public list; getCount
 * turns any non-empty list into an effectively endless page range, and instantiateItem maps each
 * page index back onto the list by remainder.
 */
package com.dorritec.hrvv.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless banner pager: page n shows mListViews.get(n % size).
 */
public class BannerFragmentAdapter extends PagerAdapter {

    public List<View> mListViews = new ArrayList<View>();

    public BannerFragmentAdapter() {
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE lets the pager scroll as if unbounded. An empty list reports 0, so
        // instantiateItem never computes a remainder by zero.
        return mListViews.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With three views, page 7 gets index 7 % 3 = 1.
        View view = mListViews.get(position % mListViews.size());
        // The same view can be requested for more than one page. A view may have only one parent,
        // so it is detached from its previous parent before it is added here.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
