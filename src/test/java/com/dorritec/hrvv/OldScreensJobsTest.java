package com.dorritec.hrvv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.dorritec.hrvv.activities.CompanyActivity;
import com.dorritec.hrvv.activities.CompanyDetailActivity;
import com.dorritec.hrvv.activities.ContactsActivity;
import com.dorritec.hrvv.activities.TabMainActivity;
import com.dorritec.hrvv.activities.UserSettingActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The screens of the app's earlier versions: the tab shell and its tabs, old lists, readers, pickers and forms. */
public class OldScreensJobsTest extends ServerTestBase {

    @Before
    public void signIn() {
        signIn("13800138000", "123456", 10001, 1001);
    }

    private static TabMainActivity shell() {
        return Robolectric.buildActivity(TabMainActivity.class).setup().get();
    }

    /** Starts a screen as the system does, up to having the window's focus. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T screen(Intent i) throws Exception {
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().windowFocusChanged(true).get();
    }

    /** The shell's current tab, started from its tab's intent as the tab host starts it. */
    private static Activity tab(TabMainActivity main) throws Exception {
        return screen(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
    }

    /** The shown text of a list row's view. */
    private static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list), id);
    }

    private static String download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void olderTabShellWithItsTabs() throws Exception {
        TabMainActivity main = shell();
        assertTrue(PushManager.isPushEnabled(main));
        assertEquals(CompanyActivity.class, tab(main).getClass());
        main.findViewById(R.id.rb_tabMain_friends).performClick();
        assertEquals(ContactsActivity.class, tab(main).getClass());
        main.findViewById(R.id.rb_tabMain_setting).performClick();
        assertEquals(UserSettingActivity.class, tab(main).getClass());
    }

    @Test
    public void olderCompanyFeedAndItsDetail() throws Exception {
        Activity feed = tab(shell());
        ListView list = (ListView) feed.findViewById(R.id.pullLV_common_list_Container);
        waitFor(() -> rows(list) > 0);
        assertEquals(8, rows(list));
        assertEquals("德瑞科技-通知", row(list, 0, R.id.tv_item_company_list_title));
        assertEquals("五月份工资条已发布", row(list, 0, R.id.tv_item_company_list_info));
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
        CompanyDetailActivity detail = open(CompanyDetailActivity.class);
        String url = shadowOf((WebView) detail.findViewById(R.id.activity_webview_content)).getLastLoadedUrl();
        assertTrue(url, url.contains("type=news&id=113"));
        assertTrue(download(url).contains("研发中心发布HRVV移动端新版本"));
    }
}
