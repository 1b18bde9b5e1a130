/*
 * Serves ViewPager pages from a growing list of fragments. appendToList adds an array and
 * refreshes the pager, while getItem and getCount read straight from that list.
 */
package com.dorritec.hrvv.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments = new ArrayList<Fragment>();

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void appendToList(Fragment[] fragments) {
        if (fragments == null) {
            return;
        }
        // Fragments go after any existing ones, in array order. A null array is ignored above,
        // with no refresh.
        mFragments.addAll(Arrays.asList(fragments));
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
