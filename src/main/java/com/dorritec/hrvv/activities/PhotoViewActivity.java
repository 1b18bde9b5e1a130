/*
 * Builds a ViewPager whose inline adapter creates an ImageView for each URL when the pager asks
 * for that page and removes it when the page is dropped. The view itself serves as the page key.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.utils.ImageLoader;
import com.dorritec.hrvv.views.AbstractActivity;

import java.util.ArrayList;

/**
 * Full-screen pictures ("hrvv.intent.flea.to.show.images", a list of URLs), one page each; a tap
 * closes it.
 */
public class PhotoViewActivity extends AbstractActivity {

    private ViewPager pager;

    public PhotoViewActivity() {
        super(R.layout.activity_photo_view);
    }

    @Override
    protected void initComponents() {
        pager = findView(R.id.activity_photo_view_pager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // pager is assigned in initComponents, so the adapter is set only after super.onCreate has
        // returned.
        super.onCreate(savedInstanceState);
        final ArrayList<String> images = getIntent().getStringArrayListExtra("hrvv.intent.flea.to.show.images");
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing extra gives zero pages instead of a null dereference.
                return images == null ? 0 : images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // test is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoViewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                ImageLoader.getInstance().displayImage(images.get(position), imageView);
                // The view is added to the container before it is returned; destroyItem later
                // removes exactly this object.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
