/*
 * Fills the about page from the installed package itself: the icon and label come from the
 * application info, and the version string is read from the package manager and put into the
 * about_version text.
 */
package com.dorritec.hrvv.activities;

import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.TitleView;

/**
 * The about page: application icon, name, installed version and copyright.
 */
public class AboutActivity extends AbstractActivity {

    public AboutActivity() {
        super(R.layout.activity_about);
    }

    @Override
    protected void initComponents() {
        TitleView titleView = findView(R.id.activity_about_title);
        titleView.setTitleText(R.string.about_title);

        ImageView imageIcon = findView(R.id.activity_about_image_icon);
        imageIcon.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));

        TextView textName = findView(R.id.activity_about_text_name);
        textName.setText(getApplicationInfo().loadLabel(getPackageManager()));

        TextView textVersion = findView(R.id.activity_about_text_version);
        textVersion.setText(getString(R.string.about_version, getVersionName()));

        TextView textCopyright = findView(R.id.activity_about_text_copyright);
        textCopyright.setText(R.string.about_copyright);
    }

    /**
     * Returns the versionName of this app's own package; if the lookup fails, the version shows as
     * an empty string inside the about_version text.
     */
    private String getVersionName() {
        try {
            // Flags 0 is enough because only versionName is needed.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
