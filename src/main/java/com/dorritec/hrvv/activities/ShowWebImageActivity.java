/*
 * Loads the URL from the Intent into a full-screen ImageView that finishes the screen when tapped.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.utils.ImageLoader;
import com.dorritec.hrvv.views.AbstractActivity;

/**
 * Full-screen view of one web image ("webImageUrl"); a tap closes it.
 */
public class ShowWebImageActivity extends AbstractActivity {

    private ImageView imageView;

    public ShowWebImageActivity() {
        super(R.layout.activity_show_web_image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(ExtraConstants.EXTAR_WEB_IMG_URL);
        // imageView is assigned in initComponents, so this load must come after super.onCreate.
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    @Override
    protected void initComponents() {
        imageView = findView(R.id.activity_show_web_image_image);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
