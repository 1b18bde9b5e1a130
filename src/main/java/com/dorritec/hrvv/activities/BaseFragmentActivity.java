/*
 * Activity base that keeps itself as mActivity and mContext, and keeps the inflated layout root in
 * mRootView for subclasses to look up views.
 */
package com.dorritec.hrvv.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dorritec.hrvv.views.AbstractActivity;

public class BaseFragmentActivity extends AbstractActivity {
    public Activity mActivity;
    public Context mContext;
    public View mRootView;

    public BaseFragmentActivity(int layoutID) {
        super(layoutID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
    }


    @Override
    public void setContentRootView(int layoutID) {
        // The layout is inflated without a parent and held in mRootView before it becomes the
        // content view.
        mRootView = LayoutInflater.from(this).inflate(layoutID, null);
        setContentView(mRootView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
