/*
 * Base activity whose subclass passes a layout id to the constructor. onCreate sets that layout as
 * the content view and then calls the initComponents hook, which does nothing unless overridden.
 * Subclasses also get typed view lookup, dismissal of a dialog they keep in the dialog field, and
 * short and long toasts.
 */
package com.dorritec.hrvv.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.dorritec.hrvv.R;

public abstract class AbstractActivity extends FragmentActivity {

    private final int layoutResId;

    protected Dialog dialog;
    protected Context mContext;

    public AbstractActivity(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentRootView(layoutResId);
        // Runs after setContentRootView, so an override can already look up the layout's views
        // with findView.
        initComponents();
    }

    public void setContentRootView(int layoutResId) {
        setContentView(layoutResId);
    }

    protected void initComponents() {
    }

    protected <T extends View> T findView(int id) {
        return findViewById(id);
    }

    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void showErrorNetWork() {
        showShortToast(R.string.toast_error_net);
    }

    protected void showShortToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
