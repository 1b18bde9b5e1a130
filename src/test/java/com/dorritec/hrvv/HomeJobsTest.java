/*
 * Exercises the company home tab and the info detail screen against the stub server. Each test
 * signs in, builds MainActivity or a detail activity with Robolectric, clicks views, and then
 * checks started intents, broadcasts, toasts and the records the server kept. Helpers in this
 * class read the tab badge from recorded broadcasts (unreadTotal). Others run a GeTui payload
 * through GeTuiIntentService and tap the notification it posts (push, tap, content), or wrap
 * detail actions so each returns the toast it caused (press, comment, toastAfter). Later
 * assertions in a test depend on server state changed by earlier steps in it, such as a read, a
 * follow or a company switch.
 */
package com.dorritec.hrvv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritec.hrvv.activities.CompanyListSelectActivity;
import com.dorritec.hrvv.activities.InfoDetailActivity;
import com.dorritec.hrvv.activities.MainActivity;
import com.dorritec.hrvv.activities.NewsListActivity;
import com.dorritec.hrvv.activities.NoticeListActivity;
import com.dorritec.hrvv.activities.QuestionnaireDetailActivity;
import com.dorritec.hrvv.activities.TravorNewsDetailActivity;
import com.dorritec.hrvv.activities.UserFanListActivity;
import com.dorritec.hrvv.activities.WebViewActivity;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.core.GeTuiIntentService;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.views.RecyclingPagerAdapter;
import com.igexin.sdk.PushManager;

import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The company tab: tiles, unread badges, banner, company switch, pushes and the info detail screen. */
public class HomeJobsTest extends ServerTestBase {

    @Test
    public void homeShowsCompanyTilesAndUnreadCounts() throws Exception {
        signIn("13700137000", "888888", 10003, 0);
        MainActivity main = openHome("华信商贸").get();
        // Company 1003 switches the policy tile off; notice 301 and news 311 are unread.
        expect("[通知公告(1), 企业新闻(1), 活动, 问卷调查, 投票, 业务, 我的申请, 我的审批, 抄送我的, 工资条, 考勤签到, 培训知识, 培训管理, 内部招聘, 我发布的商品, 心得分享, 我的问答, 社保公积金]", () -> shown(main));
        // The last signIn argument was 0, yet after home opens the stored company is 1003 with
        // member id 4001.
        assertEquals(1003, ConfigurationManager.instance().getLong("hrvv.prefs.companyid"));
        assertEquals("4001", ConfigurationManager.instance().getString("hrvv.prefs.companyuserid"));
        View tab = main.findViewById(R.id.activity_main_button_main);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.view_tabbar_text_dot).getVisibility());
        // 2 is the sum of the two unread counts shown on the notice and news tiles.
        assertEquals(2, unreadTotal());

        // Tile 0 is the notice tile in the order asserted above. The click goes to its background
        // view, and the list it opens carries infoType "notice".
        tiles(main).get(0).findViewById(R.id.view_item_company_layout_bg).performClick();
        Intent list = next(NoticeListActivity.class);
        assertEquals("notice", list.getStringExtra("infoType"));
    }

    @Test
    public void homeRefreshesWhenShownAgainAfterARestore() throws Exception {
        signIn("13700137000", "888888", 10003, 0);
        ActivityController<MainActivity> controller = openHome("华信商贸");
        // Clearing the recorded broadcasts before recreating means unreadTotal sees only badge
        // values sent by the recreated activity. Without it, the value 2 from before the restore
        // would satisfy the next expect.
        shadowOf(app()).clearBroadcastIntents();
        controller.recreate(); // turned, or restored after the process was ended
        expect(2, HomeJobsTest::unreadTotal);
        MainActivity main = controller.get();
        // Switching away and back makes home shown again. The server-side read of notice 301 in
        // between means the drop from 2 to 1 can only come from home fetching counts again.
        main.findViewById(R.id.activity_main_button_friends).performClick();
        post("GetNoticeDetail", "{\"loginId\":\"10003\",\"noticeId\":\"301\"}"); // read on another device
        main.findViewById(R.id.activity_main_button_main).performClick();
        expect(1, HomeJobsTest::unreadTotal);
    }

    /** The unread total last sent to the tab bar's badge. */
    private static int unreadTotal() {
        // -1 means no badge broadcast was recorded. The loop keeps overwriting, so broadcasts
        // carrying 2 and then 1 return 1.
        int total = -1;
        for (Intent b : shadowOf(app()).getBroadcastIntents()) {
            if ("hrvv.action.tab.unread.company".equals(b.getAction())) {
                // A matching broadcast without the count extra also yields -1.
                total = b.getIntExtra("hrvv.action.tab.unread.company.num", -1);
            }
        }
        return total;
    }

    @Test
    public void bannerItemsLeadToTheirPages() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        MainActivity main = openHome("德瑞科技").get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_home_pager_banner);
        // Banner data loads asynchronously, so indexing waits until the adapter holds more than
        // one page.
        waitFor(() -> pager.getAdapter().getCount() > 1);
        // The three banners checked are the current item and the two after it; each view is built
        // fresh by the adapter's getView and then clicked.
        int first = pager.getCurrentItem();
        RecyclingPagerAdapter banners = (RecyclingPagerAdapter) pager.getAdapter();

        // A news banner opens InfoDetailActivity with type, id and key-name extras.
        banners.getView(first, null, pager).performClick();
        Intent news = next(InfoDetailActivity.class);
        assertEquals("news", news.getStringExtra("infoType"));
        assertEquals("111", news.getStringExtra("infoID"));
        assertEquals("newsId", news.getStringExtra("infoKeyID"));

        // A birthday-wish banner opens WebViewActivity, and only the URL's suffix is checked.
        banners.getView(first + 1, null, pager).performClick();
        Intent wish = next(WebViewActivity.class);
        assertTrue(wish.getStringExtra("com.dorritec.hrvv.extra.webview.info.url")
                .endsWith("/V0102/BirthdayWishesDetail/view.html?id=1"));

        banners.getView(first + 2, null, pager).performClick();
        Intent travor = next(TravorNewsDetailActivity.class);
        assertEquals("1", travor.getStringExtra("newId"));
        // Building the travor detail from the captured intent loads its WebView. The last loaded
        // URL must carry the signed-in user's company 1001 and login 10001.
        TravorNewsDetailActivity page = Robolectric.buildActivity(TravorNewsDetailActivity.class, travor).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.activity_webview_content)).getLastLoadedUrl();
        assertTrue(url, url.contains("viewDetail.html?type=travor&id=1&companyId=1001&loginId=10001"));
    }

    @Test
    public void switchCompanyReloadsHome() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        // Following fan 2 with usingStatus 1 gives this user a second company, so the picker lists
        // two rows.
        post("DoChangeFan", "{\"loginId\":\"10001\",\"fansId\":\"2\",\"usingStatus\":\"1\"}");
        ActivityController<MainActivity> controller = openHome("德瑞科技");
        MainActivity main = controller.get();
        main.findViewById(R.id.fragment_home_title).findViewById(R.id.view_title_text_right_moreAction).performClick();
        Intent pick = next(CompanyListSelectActivity.class);

        // Home is paused while the picker is in front, so the later resume runs home's resume path
        // as it would after returning.
        controller.pause();
        ActivityController<CompanyListSelectActivity> pc = Robolectric.buildActivity(CompanyListSelectActivity.class, pick).setup();
        pc.windowFocusChanged(true);
        ListView list = (ListView) pc.get().findViewById(R.id.pullLV_common_list_Container);
        // Only data rows are counted: the pull list's header and footer views are subtracted.
        expect(2, () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The second data row, placed after any header views, is the other company.
        int row = list.getHeaderViewsCount() + 1;
        assertEquals("恒远制造", text(list.getAdapter().getView(row, null, list), R.id.tv_item_companySelect_companyName));
        // Picking a row finishes the picker and stores company 1002 with member id 3002 before
        // home resumes.
        shadowOf(list).performItemClick(row);
        assertTrue(pc.get().isFinishing());
        assertEquals(1002, ConfigurationManager.instance().getLong("hrvv.prefs.companyid"));
        assertEquals("3002", ConfigurationManager.instance().getString("hrvv.prefs.companyuserid"));

        // Resuming home is what lets its title and stored company name catch up; expect polls
        // until they do.
        controller.resume();
        expect("恒远制造", () -> homeTitle(main));
        assertEquals("恒远制造", ConfigurationManager.instance().getString("hrvv.prefs.company.name"));
    }

    /** Delivers a GeTui payload, runs the push service on it and returns the notification it posted, or null. */
    private static Notification push(String description, String customContent) {
        // The payload JSON is built by hand. description goes in raw, while customContent, itself
        // JSON, is embedded as a string with its quotes escaped. A null customContent leaves the
        // custom_content key out entirely.
        String payload = "{\"title\":\"HRVV\",\"description\":\"" + description + "\""
                + (customContent == null ? "" : ",\"custom_content\":\"" + customContent.replace("\"", "\\\"") + "\"") + "}";
        // deliverMessage must accept the payload; the service start it causes is then taken from
        // the app's queue.
        assertTrue(PushManager.getInstance().deliverMessage(app(), payload));
        // The captured service intent is run through an intent-service controller, so handleIntent
        // completes on this thread before notifications are read.
        Robolectric.buildIntentService(GeTuiIntentService.class, shadowOf(app()).getNextStartedService()).create().handleIntent().destroy();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are matched by their text extra against description. When none matches,
        // for example the "bare" payload, the result is null.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (description.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                return n;
            }
        }
        return null;
    }

    /** Taps the notification: its content intent reaches the running MainActivity. */
    private static void tap(Notification n, ActivityController<MainActivity> main) throws Exception {
        // send fires the content intent as a tap would. The MainActivity intent it starts must
        // carry the notification action. newIntent then delivers it to the running controller
        // instead of building a second activity.
        n.contentIntent.send();
        Intent open = next(MainActivity.class);
        assertEquals("hrvv.action.notification.to.main", open.getAction());
        main.newIntent(open);
    }

    private static String content(String type, String id, String companyId) {
        // id may be empty, as follow pushes have no target. companyId decides which company the
        // push belongs to.
        return "{\"type\":\"" + type + "\",\"id\":\"" + id + "\",\"companyId\":\"" + companyId + "\"}";
    }

    @Test
    public void pushNotificationsOpenTheirTargets() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        ActivityController<MainActivity> controller = openHome("德瑞科技");
        // Each row holds the push type, its target id (null when there is none) and the expected
        // screen. The type also serves as the description, so push can find its notification.
        Object[][] cases = {{"notice", "102", InfoDetailActivity.class}, {"questionnaire", "171",
            QuestionnaireDetailActivity.class}, {"follow", null, UserFanListActivity.class}, {"unfollow", null, UserFanListActivity.class}};
        for (Object[] c : cases) {
            // A missing id is sent as an empty string; the infoID assertion below then expects the
            // target to carry no id extra at all.
            tap(push((String) c[0], content((String) c[0], c[1] == null ? "" : (String) c[1], "1001")), controller);
            Intent target = next((Class<?>) c[2]);
            assertEquals(c[1], target.getStringExtra("infoID"));
            // Only notice targets carry the key name "noticeId"; the other targets have no
            // infoKeyID.
            assertEquals(c[0].equals("notice") ? "noticeId" : null, target.getStringExtra("infoKeyID"));
        }
    }

    @Test
    public void pushWithoutTargetOrForAnotherCompany() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        // A second followed company is needed for the cross-company push at the end.
        post("DoChangeFan", "{\"loginId\":\"10001\",\"fansId\":\"2\",\"usingStatus\":\"1\"}");
        ActivityController<MainActivity> controller = openHome("德瑞科技");
        MainActivity main = controller.get();

        // A payload without custom_content carries no type: nothing is posted.
        assertNull(push("bare", null));

        // payslip only asks the home tab to switch; no screen opens.
        tap(push("payslip", content("payslip", "", "1001")), controller);
        // getNextStartedActivity consumes the queue, so null proves the payslip tap started
        // nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // Instead, the last recorded broadcast must be the payslip tab switch.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("hrvv.action.notification.tabmain.to.main.payslip", last.getAction());

        // A push for the other followed company makes it current before its target opens.
        tap(push("follow", content("follow", "", "1002")), controller);
        // The fan list still opens for a company-1002 push, and home switches its title and stored
        // company to 1002.
        next(UserFanListActivity.class);
        expect("恒远制造", () -> homeTitle(main));
        assertEquals(1002, ConfigurationManager.instance().getLong("hrvv.prefs.companyid"));
    }

    private static InfoDetailActivity openDetail(Intent intent, String title) throws Exception {
        // setup runs the full start-up. The title is filled only after the detail loads, so expect
        // polls the window's decor view for it.
        InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class, intent).setup().get();
        expect(title, () -> text(detail.getWindow().getDecorView(), R.id.textView_TravorNewsDetail_title));
        return detail;
    }

    /** The toast shown after the step. */
    private static String toastAfter(Runnable step) throws Exception {
        // Resetting first keeps an earlier toast from satisfying the wait. The step's toast may
        // come later from a network callback, so it is polled for.
        ShadowToast.reset();
        step.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String press(InfoDetailActivity detail, int button) throws Exception {
        return toastAfter(() -> detail.findViewById(button).performClick());
    }

    private static String comment(InfoDetailActivity detail, String text) throws Exception {
        detail.findViewById(R.id.activity_info_detail_button_comment).performClick();
        // The comment button opens an AlertDialog whose view is the input field. Its text is set
        // before the positive button submits it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        return toastAfter(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    private static Intent notice(String id) {
        // Uses the same three extras as the notice intents asserted elsewhere, with "noticeId" as
        // the key name.
        return new Intent(app(), InfoDetailActivity.class)
                .putExtra("infoType", "notice").putExtra("infoID", id).putExtra("infoKeyID", "noticeId");
    }

    @Test
    public void noticeDetailLikeCommentKnowJoin() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        InfoDetailActivity detail = openDetail(notice("101"), "关于2024年春节放假安排的通知");

        assertEquals("点赞成功", press(detail, R.id.activity_info_detail_button_like));
        // A successful like disables its button; the refusal test shows a refused like leaves it
        // enabled.
        assertFalse(detail.findViewById(R.id.activity_info_detail_button_like).isEnabled());
        assertEquals("评论成功", comment(detail, "收到，谢谢"));
        assertEquals("已确认", press(detail, R.id.activity_info_detail_button_know));
        assertEquals("报名成功", press(detail, R.id.activity_info_detail_button_join));
        assertFalse(detail.findViewById(R.id.activity_info_detail_button_join).isEnabled());

        // Slicing between notice 101 and the next record, 102, keeps the contains checks from
        // matching another notice's fields.
        String notice = item("101", "102");
        assertTrue(notice, notice.contains("\"praisedBy\":[\"10001\"]"));
        assertTrue(notice, notice.contains("\"joinedBy\":[\"10001\"]"));
        assertTrue(notice, notice.contains("\"content\":\"收到，谢谢\""));
    }

    @Test
    public void newsOpensFromTheNewsTile() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        ActivityController<MainActivity> home = openHome("德瑞科技");
        MainActivity main = home.get();
        // The news tile shows 11 unread before opening. The badge total is saved to compare
        // against once home resumes.
        expect(true, () -> shown(main).contains("企业新闻(11)"));
        int unread = unreadTotal();
        tiles(main).get(1).findViewById(R.id.view_item_company_layout_bg).performClick();
        home.pause();
        Intent listIntent = next(NewsListActivity.class);
        ActivityController<NewsListActivity> lc = Robolectric.buildActivity(NewsListActivity.class, listIntent).setup();
        lc.windowFocusChanged(true);
        ListView list = (ListView) lc.get().findViewById(R.id.pullLV_common_list_Container);
        // The news list shows ten rows. The first data row sits right after the header views.
        expect(10, () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Intent open = next(InfoDetailActivity.class);
        assertEquals("newsId", open.getStringExtra("infoKeyID"));
        InfoDetailActivity detail = openDetail(open, "研发中心发布HRVV移动端新版本");
        // News details hide the join button that notices use.
        assertEquals(View.GONE, detail.findViewById(R.id.activity_info_detail_button_join).getVisibility());
        // Opening the detail records user 10001 in news 113's readBy list.
        assertTrue(item("113", "121").contains("\"readBy\":[\"10001\"]"));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // A freshly built row for the read item draws its title in app_black.
        assertEquals(main.getColor(R.color.app_black), ((TextView) row.findViewById(R.id.tv_item_company_list_title)).getCurrentTextColor());

        home.resume();
        // After resume, the tile count drops from 11 to 10 and the badge total drops by exactly
        // one.
        expect(true, () -> shown(main).contains("企业新闻(10)"));
        assertEquals(unread - 1, unreadTotal());
    }

    private static String item(String id, String nextId) {
        String infos = StubServer.records("infos");
        // The slice runs from the id field of one record to that of the next, so nextId must
        // follow id in the records text. If either id is absent, or nextId comes first, substring
        // throws StringIndexOutOfBoundsException.
        return infos.substring(infos.indexOf("\"id\":\"" + id + "\""), infos.indexOf("\"id\":\"" + nextId + "\""));
    }

    @Test
    public void detailRefusalsShowTheServersReason() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        // The like is posted to the server before the screen opens, so pressing like is refused,
        // and the button stays enabled.
        post("DoNoticePraize", "{\"loginId\":\"10001\",\"noticeId\":\"101\"}");
        InfoDetailActivity detail = openDetail(notice("101"), "关于2024年春节放假安排的通知");
        assertEquals("您已经赞过了", press(detail, R.id.activity_info_detail_button_like));
        assertTrue(detail.findViewById(R.id.activity_info_detail_button_like).isEnabled());
        // A comment of only spaces is refused, and the stored record gains no reviews.
        assertEquals("评论内容不能为空", comment(detail, "  "));
        assertFalse(item("101", "102").contains("reviews"));

        // Building a detail for an unknown id shows the not-found toast during setup.
        assertEquals("内容不存在或已删除", toastAfter(() -> Robolectric.buildActivity(InfoDetailActivity.class, notice("999")).setup()));
        // After signing in as a user of company 1003, opening company 1001's notice 101 gives the
        // non-employee toast.
        signIn("13700137000", "888888", 10003, 1003);
        assertEquals("您不是该企业的员工", toastAfter(() -> Robolectric.buildActivity(InfoDetailActivity.class, notice("101")).setup()));
    }

    @Test
    public void homeWithoutFollowedCompany() throws Exception {
        signIn("13700137000", "888888", 10003, 1003);
        // usingStatus 0 on fan 4 leaves this user following no company. Home then shows the empty
        // text, hides its content and uses a generic title.
        post("DoChangeFan", "{\"loginId\":\"10003\",\"fansId\":\"4\",\"usingStatus\":\"0\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View empty = main.findViewById(R.id.fragment_home_text_no_company);
        expect(View.VISIBLE, () -> empty.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_home_layout_content).getVisibility());
        assertEquals("公司", homeTitle(main));
    }
}
