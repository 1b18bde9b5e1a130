/*
 * Shows three pages of TrainningCourseFragment under a sliding tab strip. Each page is created
 * once with a type argument of 1, 2 or 3. A scan button in the title starts the QR scanner. Its
 * result opens TrainningDetailActivity on the scanned text, with company and login ids appended
 * only when the host matches a fixed domain.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.fragments.TrainningCourseFragment;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.PagerSlidingTabStrip;
import com.dorritec.hrvv.views.TitleView;

import java.util.Locale;

public class TrainningManagerCourseActivity extends AbstractActivity {

    private TitleView titleView;
    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;
    private ViewPager viewPager;

    private TrainningCourseFragment trainningCourseFragment;
    private TrainningCourseFragment trainningJoinFragment;
    private TrainningCourseFragment trainningLastFragment;

    public TrainningManagerCourseActivity() {
        super(R.layout.activity_trainning_course);
    }

    @Override
    protected void initComponents() {
        titleView = findView(R.id.activity_help_title);
        dm = getResources().getDisplayMetrics();
        tabs = findView(R.id.activity_trainning_course_tabs);
        viewPager = findView(R.id.activity_trainning_course_pager);

        // The pager gets its adapter before the strip is attached to it.
        viewPager.setAdapter(new TrainningManagerPageAdapter(getSupportFragmentManager()));
        tabs.setViewPager(viewPager);


        titleView.setOnTitleRightImgActionListener(R.drawable.btn_scan,new TitleView.OnTitleRrightActionListener() {
            @Override
            public void onAction() {
                Intent intent=new Intent("com.hrvv.android.qrcode.scan");
                startActivityForResult(intent,100);
            }
        });



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTabsValue uses tabs and dm, so initComponents must have assigned them before this
        // call.
        setTabsValue();
    }

    /**
     * Same host test as in TrainningDetailActivity: no host gives false, and only the exact domain
     * or a dot-separated subdomain, in any case, gives true.
     */
    private static boolean isConedotUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("conedot.com") || host.endsWith(".conedot.com");
    }

    private void setTabsValue() {
        tabs.setShouldExpand(true);
        tabs.setDividerColor(Color.TRANSPARENT);
        // Converts dp to pixels, and the int cast truncates. 1 dp at density 2.0 gives 2 px, but
        // at density 0.75 it gives 0 px, which hides the underline.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // The 14 sp size is converted to pixels, so it grows with both density and the user's font
        // scale.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        tabs.setIndicatorColor(getResources().getColor(R.color.app_title_blue));
        tabs.setSelectedTextColor(getResources().getColor(R.color.app_title_blue));
        // Passing 0 as the tab background resource sets no background drawable.
        tabs.setTabBackground(0);
    }

    public class TrainningManagerPageAdapter extends FragmentPagerAdapter {

        /**
         * Titles are read once when the adapter is built. Their count is what getCount returns, so
         * the pager has three pages.
         */
        private final String[] titles = new String[]{
                TrainningManagerCourseActivity.this.getResources().getString(R.string.trainning_course_page_1),
                TrainningManagerCourseActivity.this.getResources().getString(R.string.trainning_course_page_2),
                TrainningManagerCourseActivity.this.getResources().getString(R.string.trainning_course_page_3),};

        public TrainningManagerPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment is cached in an activity field, so later calls for the same position
            // return the same instance. The type argument is set only when the fragment is first
            // created.
            switch (position) {
                case 0:
                    if (trainningCourseFragment == null) {
                        trainningCourseFragment = new TrainningCourseFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        trainningCourseFragment.setArguments(bundle);
                    }
                    return trainningCourseFragment;
                case 1:
                    if (trainningJoinFragment == null) {
                        trainningJoinFragment = new TrainningCourseFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 2);
                        trainningJoinFragment.setArguments(bundle);
                    }
                    return trainningJoinFragment;
                case 2:
                    if (trainningLastFragment == null) {
                        trainningLastFragment = new TrainningCourseFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 3);
                        trainningLastFragment.setArguments(bundle);
                    }
                    return trainningLastFragment;
            }
            // Reached only for positions outside 0 to 2, which getCount never allows.
            return null;
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same scan handling as in TrainningDetailActivity, except that no classId is passed to
        // the detail page.
        if (resultCode == RESULT_OK && requestCode==100){
            String result = data.getStringExtra("com.hrvv.android.qrcode.result");
            String userId = ConfigurationManager.instance().getLong(
                    "hrvv.prefs.userid") + "";
            String companyId = ConfigurationManager.instance().getLong(
                    "hrvv.prefs.companyid") + "";
            String url;
            if (isConedotUrl(result)) {
               url= result + "&companyId=" + companyId + "&loginId=" + userId;
            }else {
                url=result;
            }
            Logger.e("TrainningManagerCourseActivity","result : "+ url);
            Intent intent = new Intent(this, TrainningDetailActivity.class);
            intent.putExtra("com.dorritec.hrvv.extra.webview.info.title",
                    getString(R.string.trainning_course_detail_title));
            intent.putExtra("com.dorritec.hrvv.extra.webview.info.url",url
                   );
            startActivity(intent);
        }
    }
}
