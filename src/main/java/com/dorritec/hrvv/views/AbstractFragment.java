/*
 * Base fragment that inflates the layout id given to its constructor, passes the root view to the
 * subclass's initComponents to wire it up, and returns it as the fragment's view; findView
 * searches inside that root.
 */
package com.dorritec.hrvv.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractFragment extends Fragment {

    private final int layoutResId;

    public AbstractFragment(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(layoutResId, container, false);
        initComponents(rootView);
        return rootView;
    }

    protected abstract void initComponents(View rootView);

    protected <T extends View> T findView(View rootView, int id) {
        return rootView.findViewById(id);
    }
}
