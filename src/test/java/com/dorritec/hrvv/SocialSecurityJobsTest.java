/*
 * Checks that the social security screen shows, for the logged-in user's home county, the
 * insurance agency on one tab and the housing fund centre on the other. logIn goes through the
 * real login screen. pickCounty changes the home county through three chained picker screens and
 * waits until the last one closes. tabs opens a fresh screen and flattens every pager page into
 * one string, so each test checks everything with a single assertion. When a test changes the
 * county, it must call pickCounty before tabs.
 */
package com.dorritec.hrvv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dorritec.hrvv.activities.MainActivity;
import com.dorritec.hrvv.activities.SocialSecurityActivity;
import com.dorritec.hrvv.activities.UserLoginActivity;
import com.dorritec.hrvv.activities.UserSettingRegionBaseSelectActivity;
import com.dorritec.hrvv.activities.UserSettingRegionCitySelectActivity;
import com.dorritec.hrvv.activities.UserSettingRegionCountySelectActivity;
import com.dorritec.hrvv.activities.UserSettingRegionProvinceSelectActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class SocialSecurityJobsTest extends ServerTestBase {

    /** 张伟 logs in on the login screen; the main screen it starts, on the home tab. */
    private static MainActivity logIn() throws Exception {
        // The login screen is built on its own rather than through a helper, so the login path
        // itself is exercised.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(login, R.id.activity_user_login_input_account, "13800138000");
        type(login, R.id.activity_user_login_input_password, "123456");
        login.findViewById(R.id.activity_user_login_button_login).performClick();
        // Login is asynchronous. An activity being started shows that the server has answered.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        MainActivity main = open(MainActivity.class);
        // The home title shows the company name only once the home data has loaded.
        waitFor(() -> "德瑞科技".equals(text(main.findViewById(R.id.fragment_home_title), R.id.view_title_text_title)));
        return main;
    }

    /** In the Me tab, sets the home region through the province, city and county pickers. */
    private static void pickCounty(MainActivity main, String... names) throws Exception {
        main.findViewById(R.id.activity_main_button_me).performClick();
        // Switching to the Me tab and idling the main looper makes the address row exist before it
        // is clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.view_user_new_layout_address).performClick();
        List<Class<? extends UserSettingRegionBaseSelectActivity>> pickers = Arrays.asList(UserSettingRegionProvinceSelectActivity.class,
                UserSettingRegionCitySelectActivity.class, UserSettingRegionCountySelectActivity.class);
        UserSettingRegionBaseSelectActivity picker = null;
        // Each picker opens the next one when a row is tapped. names[i] is matched against the row
        // titles of picker i, so the names must come in province, city, county order.
        for (int i = 0; i < pickers.size(); i++) {
            picker = open(pickers.get(i));
            tapRow(picker.mListView, R.id.view_item_text_title, names[i]);
        }
        // The county picker finishes once the choice is made. Waiting for that keeps tabs from
        // opening on the old county.
        waitFor(picker::isFinishing);
    }

    /** Opens the tile's screen: each tab's title, label and address. */
    private static String tabs(MainActivity main) throws Exception {
        tapTile(main, "社保公积金");
        SocialSecurityActivity screen = open(SocialSecurityActivity.class);
        ShadowLooper.idleMainLooper();
        ViewPager pager = screen.findViewById(R.id.activity_social_security_pager);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            // Each entry joins the page title, label and address. An empty address leaves nothing
            // after the colon, as the last test expects.
            out.add(pager.getAdapter().getPageTitle(i) + " " + text(tab.getView(), R.id.fragment_social_security_text_label)
                    + ": " + text(tab.getView(), R.id.fragment_social_security_text_address));
        }
        return out.toString();
    }

    @Test
    public void viewInsuranceAndFundOfTheProfileCounty() throws Exception {
        assertEquals("[五险 社会保险经办机构: 南京市社会保险管理中心, 公积金 住房公积金管理中心: 南京住房公积金管理中心]", tabs(logIn()));
    }

    @Test
    public void bothTabsFollowANewHomeCounty() throws Exception {
        MainActivity main = logIn();
        pickCounty(main, "广东省", "深圳市", "南山区");
        assertEquals("[五险 社会保险经办机构: 深圳市社会保险基金管理局, 公积金 住房公积金管理中心: 深圳市住房公积金管理中心]", tabs(main));
    }

    @Test
    public void aCountyWithoutAddressesShowsNone() throws Exception {
        MainActivity main = logIn();
        pickCounty(main, "广东省", "广州市", "南沙区");
        // A county the server has no agencies for leaves both addresses empty.
        assertEquals("[五险 社会保险经办机构: , 公积金 住房公积金管理中心: ]", tabs(main));
    }
}
