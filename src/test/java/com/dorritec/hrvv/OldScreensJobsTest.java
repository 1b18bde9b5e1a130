/*
 * Drives the app's older screens in Robolectric against StubServer: the tab shell and its company,
 * contacts and settings tabs, news and policy readers with search and paging, feedback forms, the
 * staff record editor, company pickers and push settings. Before each test, the setup signs in;
 * the helpers below then build screens up to window focus, start the tab host's current tab from
 * its intent, read row text and tap dialog buttons or rows. Loads are asynchronous, so checks wait
 * through waitFor or expect before comparing shown text, started intents, toasts or records the
 * server stored. Some tests stop and restart the server inside one test to reach failure paths.
 */
package com.dorritec.hrvv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.dorritec.hrvv.activities.BaseListActivity;
import com.dorritec.hrvv.activities.CompanyActivity;
import com.dorritec.hrvv.activities.CompanyDetailActivity;
import com.dorritec.hrvv.activities.ContactsActivity;
import com.dorritec.hrvv.activities.TabMainActivity;
import com.dorritec.hrvv.activities.UserSettingActivity;

import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.nio.charset.StandardCharsets;

import com.dorritec.hrvv.activities.ContactSearchResultContainerActivity;
import com.dorritec.hrvv.activities.DepartmentActivity;
import com.dorritec.hrvv.activities.UserActivity;
import com.dorritec.hrvv.activities.ChangePasswordActivity;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.activities.MessageDetailActivity;
import com.dorritec.hrvv.activities.NewsActivity;
import com.dorritec.hrvv.activities.PolicyActivity;
import com.dorritec.hrvv.activities.FeedbackCommitActivity;
import com.dorritec.hrvv.activities.FeedbackDetailActivity;
import com.dorritec.hrvv.activities.ShowPictureActivity;
import com.dorritec.hrvv.activities.MainActivity;
import com.dorritec.hrvv.activities.NotificationDetailActivity;
import com.dorritec.hrvv.activities.QuestionnaireActivity;
import com.dorritec.hrvv.activities.UserCompanyInfoActivity;
import com.dorritec.hrvv.activities.CompanyListSelectActivity;
import com.dorritec.hrvv.activities.ConjunctionCompanyActivity;
import com.dorritec.hrvv.activities.MessageActivity;
import com.dorritec.hrvv.activities.ExtraConstants;
import com.dorritec.hrvv.activities.FanListActivity;
import com.dorritec.hrvv.activities.MessageSetActivity;
import com.dorritec.hrvv.core.ProviderManager;
import com.dorritec.hrvv.core.SendPictureService;
import com.google.gson.JsonObject;
import com.dorritec.hrvv.view.pulltorefresh.PullToRefreshBase;
import com.dorritec.hrvv.view.pulltorefresh.PullToRefreshListView;
import com.dorritec.hrvv.engines.PeopleManager;
import com.dorritec.hrvv.entries.GetContactParam;
import com.dorritec.hrvv.entries.PushNotification;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.entries.Contact;
import com.dorritec.hrvv.providers.UniversalStore;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubserver.StubServer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The screens of the app's earlier versions: the tab shell and its tabs, old lists, readers, pickers and forms. */
public class OldScreensJobsTest extends ServerTestBase {

    /**
     * Marks external storage as mounted so any screen that checks storage state sees it available.
     * It then signs in as 13800138000. The 10001 matches the loginId posted to DoChangeFan later,
     * and 1001 is the companyId the department screen receives.
     */
    @Before
    public void signIn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("13800138000", "123456", 10001, 1001);
    }

    /**
     * Each call builds a new TabMainActivity through setup, so a test that clicks tabs must keep
     * the instance it got.
     */
    private static TabMainActivity shell() {
        return Robolectric.buildActivity(TabMainActivity.class).setup().get();
    }

    /** Starts a screen as the system does, up to having the window's focus. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T screen(Intent i) throws Exception {
        // The class is looked up from the intent's component, so only explicit intents work here.
        // Focus is given after setup, as the last step a shown window goes through.
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().windowFocusChanged(true).get();
    }

    /** The shell's current tab, started from its tab's intent as the tab host starts it. */
    private static Activity tab(TabMainActivity main) throws Exception {
        // Each call starts a new activity from the current tab spec's content intent, so two calls
        // give two separate instances of the same tab.
        return screen(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
    }

    /** The shown text of a list row's view. */
    private static String row(ListView list, int position, int id) {
        // The position is a data index. The header count is added before asking the adapter, so 0
        // is the first item after any headers. The adapter is given no recycled view and builds a
        // fresh row each time.
        return text(list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list), id);
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** Taps a button of the dialog on top. */
    private static void dialogButton(int id) {
        // Idling first lets a dialog posted to the main looper appear. Idling after the click lets
        // the click's posted work run before the caller checks, such as starting the next screen.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks a row of the list dialog on top. */
    private static void dialogRow(int position) {
        // Unlike dialogButton, this does not idle after the pick, so the pick's posted work runs
        // at the caller's next idle or wait.
        ShadowLooper.idleMainLooper();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_show_list_view)).performItemClick(position);
    }

    private static ContactsActivity contactsTab() throws Exception {
        TabMainActivity main = shell();
        // The friends radio button switches the shell's current tab, and tab then starts it. The
        // wait covers the company list arriving from the server.
        main.findViewById(R.id.rb_tabMain_friends).performClick();
        ContactsActivity contacts = (ContactsActivity) tab(main);
        waitFor(() -> list(contacts, R.id.activity_contacts_list_company).getCount() > 0);
        return contacts;
    }

    @Test
    public void olderTabShellWithItsTabs() throws Exception {
        TabMainActivity main = shell();
        // Starting the shell leaves push enabled.
        assertTrue(PushManager.isPushEnabled(main));
        // The company feed is the tab shown on start.
        assertEquals(CompanyActivity.class, tab(main).getClass());
        main.findViewById(R.id.rb_tabMain_friends).performClick();
        assertEquals(ContactsActivity.class, tab(main).getClass());
        main.findViewById(R.id.rb_tabMain_setting).performClick();
        assertEquals(UserSettingActivity.class, tab(main).getClass());

        // A push of a kind the shell has no screen for opens nothing.
        Intent push = new Intent("hrvv.action.notification.to.main").putExtra("hrvv.intent.notification.to.main",
                new PushNotification("{\"custom_content\":\"{\\\"type\\\":\\\"vote\\\",\\\"companyId\\\":\\\"1001\\\"}\"}"));
        // custom_content is a JSON string nested inside JSON, hence the double escaping.
        assertNull(shadowOf(Robolectric.buildActivity(TabMainActivity.class, push).setup().get()).getNextStartedActivity());
    }

    @Test
    public void olderCompanyFeedAndItsDetail() throws Exception {
        // The shell's first tab is the company feed.
        Activity feed = tab(shell());
        ListView list = (ListView) feed.findViewById(R.id.pullLV_common_list_Container);
        waitFor(() -> rows(list) > 0);
        assertEquals(10, rows(list));
        assertEquals("德瑞科技-通知", row(list, 0, R.id.tv_item_company_list_title));
        assertEquals("五月份工资条已发布", row(list, 0, R.id.tv_item_company_list_info));
        // performItemClick takes a raw list position, so the header count is added. This opens the
        // second item.
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
        CompanyDetailActivity detail = open(CompanyDetailActivity.class);
        String url = shadowOf((WebView) detail.findViewById(R.id.activity_webview_content)).getLastLoadedUrl();
        // The detail loads a web URL carrying the item's type and id. Downloading the same URL
        // checks that the server returns the article body for it.
        assertTrue(url, url.contains("type=news&id=113"));
        assertTrue(new String(download(url), StandardCharsets.UTF_8).contains("研发中心发布HRVV移动端新版本"));
    }

    @Test
    public void olderContactsCompaniesAndRecentPeople() throws Exception {
        // This person is stored locally before the contacts tab opens, so it can appear among
        // recent people.
        People seen = new People();
        seen.userId = "2007";
        seen.userName = "黄敏";
        seen.cellphone = "13812345607";
        List<Uri> changed = new ArrayList<Uri>();
        // The observer records every change notification on the people URI and its descendants.
        app().getContentResolver().registerContentObserver(UniversalStore.People.Media.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean self, Uri uri) {
                changed.add(uri);
            }
        });
        PeopleManager.instance().insertPeople(seen);
        // One insert gives one notification, so insertPeople notifies once.
        assertEquals(1, changed.size());
        // The provider reports the directory MIME type for the people collection URI.
        assertEquals("vnd.android.cursor.dir/people", app().getContentResolver().getType(UniversalStore.People.Media.CONTENT_URI));
        ContactsActivity contacts = contactsTab();
        ListView companies = list(contacts, R.id.activity_contacts_list_company);
        // The server returns one followed company for this user.
        assertEquals(1, companies.getCount());
        assertEquals("德瑞科技", row(companies, 0, R.id.row_company_fan_name));
        ListView recent = list(contacts, R.id.activity_contacts_list_recent_people);
        // The person inserted above is the first recent row.
        assertEquals("黄敏", row(recent, 0, R.id.view_item_text_title));

        shadowOf(companies).performItemClick(0);
        DepartmentActivity company = open(DepartmentActivity.class);
        // The department screen gets the company as a serialized GetContactParam under this extra.
        // Its companyId 1001 is the one signIn was given.
        assertEquals(1001, ((GetContactParam) company.getIntent().getSerializableExtra("hrvv.intent.contact.to.department")).companyId);
        assertEquals("德瑞科技", text(company, R.id.view_contact_header_text_title));
        // Tapping a recent person shows a dialog first, and its info button opens the person's
        // card.
        shadowOf(recent).performItemClick(0);
        dialogButton(R.id.dialog_user_button_info);
        UserActivity card = open(UserActivity.class);
        assertEquals("黄敏", text(card, R.id.userSetting_textView_userName));
        assertEquals("13812345607", text(card, R.id.userSetting_textView_phone));
    }

    private static ContactSearchResultContainerActivity search(String key) throws Exception {
        // The key travels as a string extra on an explicit intent, which screen needs to find the
        // class.
        return screen(new Intent(app(), ContactSearchResultContainerActivity.class).putExtra("hrvv.action.contacts.to.search", key));
    }

    @Test
    public void olderOfflineSearchByNameAndDepartment() throws Exception {
        contactsTab();
        // The stored contacts are filtered to five names, and each is written as name followed by
        // level, for example 李娜2. The expected string therefore fixes both who was stored and at
        // which level. The order comes from queryAllContacts, not from the filter list.
        expect("[李娜2, 杨帆2, 赵磊3, 陈静2, 黄敏3]", () -> { // once the directory is stored
            List<String> levels = new ArrayList<String>();
            for (Contact c : ProviderManager.instance().queryAllContacts()) {
                if (Arrays.asList("李娜", "陈静", "杨帆", "赵磊", "黄敏").contains(c.value)) {
                    levels.add(c.value + c.level);
                }
            }
            return levels.toString();
        });
        // A name query on the contacts/name/2001 path returns no rows. Try-with-resources closes
        // the cursor either way.
        try (Cursor named = app().getContentResolver().query(UniversalStore.Contacts.Media.getContentUri("contacts/name/2001"), null, null, null, null)) {
            assertEquals(0, named.getCount());
        }
        ContactSearchResultContainerActivity byName = search("周");
        // Idling lets the search results post to the lists before they are read.
        ShadowLooper.idleMainLooper();
        ListView people = list(byName, R.id.activity_department_list_people);
        assertEquals(1, people.getCount());
        // With people found, the pager is on page 1, the people page, and the department page
        // shows its nothing-found text. The department search below shows the reverse.
        assertEquals(1, ((ViewPager) byName.findViewById(R.id.tabMain_viewPager_fragmentContainer)).getCurrentItem());
        assertEquals("周杰", row(people, 0, R.id.row_contact_user_name));
        assertEquals(View.VISIBLE, byName.findViewById(R.id.searchResult_textView_deptNothing).getVisibility());
        shadowOf(people).performItemClick(0);
        UserActivity card = open(UserActivity.class);
        assertEquals("13812345608", text(card, R.id.userSetting_textView_phone));
        // Tapping the first phone shows a list dialog whose row 0 dials. It gives an intent with a
        // tel: URI built from the card's number.
        card.findViewById(R.id.userCompanyInfo_textView_Dianhua1).performClick();
        dialogRow(0);
        assertEquals("tel:13812345608", shadowOf(card).getNextStartedActivity().getDataString());

        ContactSearchResultContainerActivity byDept = search("开发");
        ShadowLooper.idleMainLooper();
        // A department keyword leaves the pager on page 0, the department page.
        assertEquals(0, ((ViewPager) byDept.findViewById(R.id.tabMain_viewPager_fragmentContainer)).getCurrentItem());
        assertEquals(View.VISIBLE, byDept.findViewById(R.id.searchResult_textView_userNothing).getVisibility());
        ListView tree = list(byDept, R.id.activity_contactsSearchResult_list_tree);
        // Both matching groups start collapsed.
        assertEquals("[后台开发组, 移动开发组]", names(tree));
        // Clicking row 0 expands that group in place and inserts its two members right after it.
        // Row 1 is therefore a person, which the next click opens.
        shadowOf(tree).performItemClick(0);
        assertEquals("[后台开发组, 周杰, 黄敏, 移动开发组]", names(tree));
        shadowOf(tree).performItemClick(1);
        dialogButton(R.id.dialog_user_button_info);
        assertEquals("周杰", text(open(UserActivity.class), R.id.userSetting_textView_userName));
    }

    private static String names(ListView tree) {
        // Joins the name text of every row as [a, b], the same shape as List.toString, so expected
        // strings read like the level check above. Because row() adds the header count, i counts
        // items only.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < tree.getCount(); i++) {
            b.append(b.length() == 0 ? "" : ", ").append(row(tree, i, R.id.view_contact_list_item_text_name));
        }
        return "[" + b + "]";
    }

    @Test
    public void olderSettingsTab() throws Exception {
        StubServer.publishVersion("1.10.0"); // newer than the installed 1.3.0, though it sorts before it as text
        TabMainActivity main = shell();
        // The first tab is started before the wait, so the settings tab opens only once the login
        // name preference is stored.
        tab(main);
        waitFor(() -> ConfigurationManager.instance().getString("hrvv.prefs.loginname") != null);
        main.findViewById(R.id.rb_tabMain_setting).performClick();
        Activity settings = tab(main);
        // The view with the _sex id shows the phone number. Views here are checked by what they
        // show, not by their ids.
        assertEquals("13800138000", text(settings, R.id.view_user_new_text_sex));
        assertEquals("1988-03-15", text(settings, R.id.view_user_new_text_birthday_show));
        assertEquals("zhangwei@example.com", text(settings, R.id.view_user_new_text_email_show));
        View dot = settings.findViewById(R.id.view_user_new_image_dot);
        // The dot turns visible only after the version reply arrives, so expect polls it.
        expect(View.VISIBLE, dot::getVisibility);
        settings.findViewById(R.id.view_user_new_layout_password).performClick();
        // Tapping the password row starts ChangePasswordActivity.
        next(ChangePasswordActivity.class);
    }

    /** The titles the reader's pages show, once the current page has loaded. */
    private static String reading(MessageDetailActivity reader) throws Exception {
        // Collects the title of each child page of the pager that shows nonempty text. ViewPager
        // keeps neighbouring pages as children, so the result can also hold the next article once
        // it loads.
        ViewPager pager = (ViewPager) reader.findViewById(R.id.activity_policy_detail_viewpager);
        Callable<String> shown = () -> {
            List<String> titles = new ArrayList<String>();
            for (int i = 0; i < pager.getChildCount(); i++) {
                TextView t = (TextView) pager.getChildAt(i).findViewById(R.id.view_detail_title_text_title);
                if (t != null && t.getText().length() > 0) {
                    titles.add(t.getText().toString());
                }
            }
            return titles.toString();
        };
        // Waits until at least one page shows a title, then reads the titles again to return the
        // current list.
        waitFor(() -> !"[]".equals(shown.call()));
        return shown.call();
    }

    private static ListView older(Activity a, int id) throws Exception {
        // The pull-to-refresh widget wraps the ListView. Rows are counted on the inner list, which
        // is returned after its first page has arrived.
        ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
        waitFor(() -> rows(list) > 0);
        return list;
    }

    @Test
    public void readNewsAndPoliciesTheOlderWay() throws Exception {
        NewsActivity news = screen(new Intent(app(), NewsActivity.class));
        ListView list = older(news, R.id.activity_news_list_tree);
        // The first page has 10 items.
        assertEquals(10, rows(list));
        assertEquals("研发中心发布HRVV移动端新版本", row(list, 0, R.id.view_news_list_item_text_title));
        // Opens the second news item in the reader.
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
        MessageDetailActivity reader = open(MessageDetailActivity.class);
        assertEquals("[2024年度新员工入职培训圆满结束]", reading(reader));
        // Swiped to the next article and back before it arrived: it still lands on its own page.
        ViewPager pager = (ViewPager) reader.findViewById(R.id.activity_policy_detail_viewpager);
        int at = pager.getCurrentItem();
        pager.setCurrentItem(at + 1, false);
        pager.setCurrentItem(at, false);
        // The expected list pairs the opened article with the title of list item 2, the one after
        // it. The page next to the current one loads that article.
        expect("[2024年度新员工入职培训圆满结束, " + row(list, 2, R.id.view_news_list_item_text_title) + "]", () -> reading(reader));

        PolicyActivity policies = screen(new Intent(app(), PolicyActivity.class));
        ListView all = older(policies, R.id.activity_policy_list_tree);
        assertEquals(10, rows(all));
        // Tapping view_search_layout_2 narrows the list to one policy.
        policies.findViewById(R.id.view_search_layout_2).performClick();
        expect(1, () -> rows(all));
        assertEquals("员工考勤管理制度（2024修订版）", row(all, 0, R.id.view_policy_list_item_text_title));
        // Adding only the header count targets the first item.
        shadowOf(all).performItemClick(all.getHeaderViewsCount());
        assertEquals("[员工考勤管理制度（2024修订版）]", reading(open(MessageDetailActivity.class)));
    }

    /** Pulls the older list up for its next page, as releasing the drag does. */
    private static void pullUp(Activity a, int id) throws Exception {
        // The listener field is read by reflection with setAccessible. Renaming onRefreshListener2
        // in PullToRefreshBase breaks this helper with NoSuchFieldException, and the view at id
        // must be a PullToRefreshBase.
        Field listener = PullToRefreshBase.class.getDeclaredField("onRefreshListener2");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) listener.get(a.findViewById(id))).onPullUpToRefresh((PullToRefreshBase) a.findViewById(id));
    }

    @Test
    public void searchAndPageNewsAndPoliciesTheOlderWay() throws Exception {
        NewsActivity news = screen(new Intent(app(), NewsActivity.class));
        ListView list = older(news, R.id.activity_news_list_tree);
        // With the server stopped, the page load fails with a toast.
        StubServer.stop();
        pullUp(news, R.id.activity_news_list_tree);
        expectToast("获取数据失败");
        StubServer.start();
        // After a restart, the same pull brings the list from 10 to 11 rows, so the second page
        // holds one item.
        pullUp(news, R.id.activity_news_list_tree);
        expect(11, () -> rows(list));
        // Typing alone does not search. search with null after typing HRVV gives 10 rows, and a
        // pull adds one.
        type(news, R.id.view_search_input_text_input, "HRVV");
        search(news, null);
        expect(10, () -> rows(list));
        pullUp(news, R.id.activity_news_list_tree);
        expect(11, () -> rows(list));
        // Passing HRVV as the argument gives 2 rows, and the same word with a leading # gives
        // none.
        search(news, "HRVV");
        expect(2, () -> rows(list));
        search(news, "#HRVV");
        expect(0, () -> rows(list));

        PolicyActivity policies = screen(new Intent(app(), PolicyActivity.class));
        ListView all = older(policies, R.id.activity_policy_list_tree);
        // Policies page the same way, 10 then 11.
        pullUp(policies, R.id.activity_policy_list_tree);
        expect(11, () -> rows(all));
        // A word search finds 5 policies, and the #-prefixed search finds none.
        search(policies, "规定");
        expect(5, () -> rows(all));
        search(policies, "#年终奖");
        expect(0, () -> rows(all));
        // With no rows, the list's empty view is shown.
        assertEquals(View.VISIBLE, all.getEmptyView().getVisibility());
        // Inside the narrowed tab, a word search finds nothing. Searching with null brings back
        // the single policy that tab holds.
        policies.findViewById(R.id.view_search_layout_2).performClick();
        expect(1, () -> rows(all));
        search(policies, "差旅");
        expect(0, () -> rows(all));
        search(policies, null);
        expect(1, () -> rows(all));
        assertEquals("员工考勤管理制度（2024修订版）", row(all, 0, R.id.view_policy_list_item_text_title));
        // Returning to view_search_layout_1 shows the full list again, 10 rows then 11 after a
        // pull.
        policies.findViewById(R.id.view_search_layout_1).performClick();
        expect(10, () -> rows(all));
        pullUp(policies, R.id.activity_policy_list_tree);
        expect(11, () -> rows(all));
        // The typed word gives 10 rows, then 11 after a pull.
        type(policies, R.id.view_search_input_text_input, "规定");
        search(policies, null);
        expect(10, () -> rows(all));
        pullUp(policies, R.id.activity_policy_list_tree);
        expect(11, () -> rows(all));
        // Header count plus 10 targets the eleventh item, the one the second page added.
        shadowOf(all).performItemClick(all.getHeaderViewsCount() + 10);
        assertEquals("[试用期管理规定]", reading(open(MessageDetailActivity.class)));
    }

    @Test
    public void noticeDetail() throws Exception {
        // The notice id arrives as JSON text in the NOTIFICATION_URI extra. The title and web
        // content shown come from the server's reply for id 102.
        NotificationDetailActivity notice = screen(new Intent(app(), NotificationDetailActivity.class).putExtra("NOTIFICATION_URI", "{\"id\":102}"));
        expect("办公区消防演练通知", () -> text(notice, R.id.view_detail_title_text_title));
        WebView content = (WebView) notice.findViewById(R.id.activity_message_detail_text_content);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("消防疏散演练"));
        // Back from the notice starts MainActivity.
        notice.onBackPressed();
        next(MainActivity.class);
    }

    @Test
    public void questionnaireScreen() throws Exception {
        QuestionnaireActivity page = screen(new Intent(app(), QuestionnaireActivity.class));
        // Right after start, the latest dialog is the loading dialog. expect waits until it is no
        // longer showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        expect(false, loading::isShowing);
        // The count line and an HTML list of links are built from the reply. The & in each link
        // appears as &amp; in the loaded HTML, and each link carries userId 2001.
        assertEquals("共11份问卷", text(page, R.id.textView_Questionnaire_Title));
        String shown = shadowOf((WebView) page.findViewById(R.id.webView_Questionnaire_content)).getLastLoadData().data;
        assertTrue(shown, shown.contains("员工餐厅满意度调查</a>") && shown.contains("GetQuestionnaireDetail/view.html?id=171&amp;userId=2001"));
    }

    @Test
    public void sendFeedbackWithPictureAndReadADetail() throws Exception {
        FeedbackCommitActivity form = screen(new Intent(app(), FeedbackCommitActivity.class));
        type(form, R.id.activity_feedback_edit_title, "打印机故障");
        type(form, R.id.activity_feedback_edit_tag, "打印机");
        type(form, R.id.activity_feedback_edit_content, "三楼打印机经常卡纸，无法打印。");
        form.findViewById(R.id.activity_feedback_image_add_picture).performClick();
        // Row 0 of the picture dialog starts an ACTION_PICK intent. The file from picture(...) is
        // returned as its result.
        dialogRow(0);
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("printer.jpg"))));
        // Submitting finishes the form at once and leaves the upload to SendPictureService.
        form.findViewById(R.id.activity_feedback_button_submit).performClick();
        assertTrue(form.isFinishing());
        // Robolectric only records a started service, so the test runs its intent through create,
        // handleIntent and destroy to perform the upload.
        Robolectric.buildIntentService(SendPictureService.class, shadowOf(app()).getNextStartedService()).create().handleIntent().destroy();
        expectToast("反馈提交成功");
        // record finds the stored feedback by its title. Its image field holds a URL the server
        // returns bytes for.
        JsonObject sent = record("feedbacks", "title", "打印机故障");
        assertEquals("打印机", sent.get("keywords").getAsString());
        assertEquals("三楼打印机经常卡纸，无法打印。", sent.get("content").getAsString());
        assertTrue(download(sent.get("image").getAsString()).length > 0);

        FeedbackDetailActivity mine = feedback(sent.get("id").getAsString());
        assertEquals("三楼打印机经常卡纸，无法打印。", text(mine, R.id.textView_feedbackDetail_content));
        // The new feedback has no reply yet, so its reply section is gone. Feedback 601 in the
        // server data has one.
        assertEquals(View.GONE, mine.findViewById(R.id.activity_feedback_detail_layout_replay).getVisibility());
        FeedbackDetailActivity answered = feedback("601");
        assertEquals("会议室预订冲突", text(answered, R.id.textView_feedbackDetail_Title));
        assertEquals("已调整预订规则，同一时段只能预订一次。", text(answered, R.id.textView_feedbackDetail_replay));
    }

    private static FeedbackDetailActivity feedback(String id) throws Exception {
        FeedbackDetailActivity detail = screen(new Intent(app(), FeedbackDetailActivity.class).putExtra("feedbackId", id));
        // The detail is fetched after start, so the title stays empty until the reply arrives.
        waitFor(() -> text(detail, R.id.textView_feedbackDetail_Title).length() > 0);
        return detail;
    }

    /** Opens a row of the staff record, types the new value and commits it; returns the change screen. */
    private static Activity change(ActivityController<UserCompanyInfoActivity> record, int row, String value) throws Exception {
        // The row click starts the edit screen for a result. The record is paused as it would be
        // when covered, and the edit screen is started from the same intent.
        record.get().findViewById(row).performClick();
        Intent request = shadowOf(record.get()).getNextStartedActivity();
        record.pause();
        Activity change = screen(request);
        type(change, R.id.userChangePhone_editText_input, value);
        // Toasts are reset so that toast() reports only this commit's outcome.
        ShadowToast.reset();
        change.findViewById(R.id.view_title_text_right_moreAction).performClick();
        // The commit either finishes the edit screen or shows a toast, whichever comes first.
        waitFor(() -> change.isFinishing() || toast() != null);
        if (change.isFinishing()) {
            // On success, returnResult hands the result back to the record and the record resumes.
            // On refusal, the record stays paused and the caller checks the toast.
            returnResult(change, record.get(), request);
            record.resume();
        }
        return change;
    }

    @Test
    public void myStaffRecordAndChangingItsPhonesAndMail() throws Exception {
        ActivityController<UserCompanyInfoActivity> record = Robolectric.buildActivity(UserCompanyInfoActivity.class).setup();
        UserCompanyInfoActivity shown = record.get();
        expect("张伟", () -> text(shown, R.id.userCompanyInfo_textView_name));
        assertEquals("DR0001", text(shown, R.id.userCompanyInfo_textView_gonghao));
        assertEquals("总经办", text(shown, R.id.userCompanyInfo_textView_bumen));
        assertEquals("025-83216601", text(shown, R.id.userCompanyInfo_textView_Dianhua1));

        // The edit screen's title names the field being edited, here the second phone.
        assertEquals("电话2", text(change(record, R.id.userCompanyInfo_layout_ItemDianhua2, "025-83216688"), R.id.view_title_text_title));
        expectToast("修改成功");
        expect("025-83216688", () -> text(shown, R.id.userCompanyInfo_textView_Dianhua2));
        change(record, R.id.userCompanyInfo_layout_ItemEmail, "zw@example.com");
        expect("zw@example.com", () -> text(shown, R.id.userCompanyInfo_textView_Email));
        // The server's employee record for 2001 holds the new values under telephone2 and mail.
        assertEquals("025-83216688", record("employees", "userId", "2001").get("telephone2").getAsString());
        assertEquals("zw@example.com", record("employees", "userId", "2001").get("mail").getAsString());
    }

    @Test
    public void pickACompanyInEachOlderPicker() throws Exception {
        Class<?>[] pickers = {MessageActivity.class, ConjunctionCompanyActivity.class};
        for (int i = 0; i < pickers.length; i++) {
            // Reset on each pass, because picking a company in the previous picker stored 1002.
            ConfigurationManager.instance().setLong("hrvv.prefs.companyid", 1001);
            Activity picker = screen(new Intent(app(), pickers[i]));
            ListView list = list(picker, R.id.pullLV_common_list_Container);
            waitFor(() -> rows(list) == 2);
            ((BaseListActivity) picker).onBaseRefresh(); // pulled down to refresh
            // The refresh shows a loading dialog. After it closes the list still has 2 rows, so
            // the refresh replaced rows rather than adding more.
            Dialog loading = ShadowDialog.getLatestDialog();
            expect(false, loading::isShowing);
            assertEquals(2, rows(list));
            assertEquals("恒远制造", row(list, 1, R.id.tv_item_companySelect_companyName));
            // Picking row 1 stores 1002 as the current company and returns to MainActivity.
            shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
            assertEquals(1002, ConfigurationManager.instance().getLong("hrvv.prefs.companyid"));
            next(MainActivity.class);
        }
        Activity feed = tab(shell());
        // The right action in the feed's title bar opens the company picker.
        feed.findViewById(R.id.activity_company_title).findViewById(R.id.view_title_text_right_moreAction).performClick();
        next(CompanyListSelectActivity.class);
    }

    private static boolean checked(ListView list, int row) {
        // Builds a fresh row view and reads its check box. row is a data index, and the header
        // count is added here.
        return ((CheckBox) list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(R.id.CheckBox_item_conjunctionCompany_checkBtn)).isChecked();
    }

    @Test
    public void linkCompanies() throws Exception {
        FanListActivity fans = screen(new Intent(app(), FanListActivity.class).putExtra(ExtraConstants.EXTAR_USERNAME, "13800138000"));
        ListView list = list(fans, R.id.pullLV_common_list_Container);
        waitFor(() -> rows(list) == 2);
        ShadowLooper.idleMainLooper();
        // The raw list position of the second company, as performItemClick needs.
        int invited = list.getHeaderViewsCount() + 1;
        assertEquals("恒远制造", row(list, 1, R.id.TextView_item_conjunctionCompany_name));
        // The first company starts checked and the second unchecked. Each click toggles the
        // second.
        assertTrue(checked(list, 0));
        assertFalse(checked(list, 1));
        shadowOf(list).performItemClick(invited);
        assertTrue(checked(list, 1));
        shadowOf(list).performItemClick(invited);
        assertFalse(checked(list, 1));
        shadowOf(list).performItemClick(invited);
        // After the third click, a refresh still shows the second company checked, so the choice
        // survives reloading.
        fans.onBaseRefresh();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(checked(list, 1));
        // Committing finishes the screen with a toast and sets usingStatus to 1 on fan record 2 on
        // the server.
        fans.findViewById(R.id.Button_conjunctionCompany_commint).performClick();
        waitFor(fans::isFinishing);
        assertEquals("关注成功", toast());
        assertEquals("1", record("fans", "id", "2").get("usingStatus").getAsString());
        next(MainActivity.class);
    }

    @Test
    public void setPushSoundAndVibration() throws Exception {
        MessageSetActivity set = screen(new Intent(app(), MessageSetActivity.class));
        View sound = set.findViewById(R.id.activity_message_set_layout_sound);
        // The sound row is hidden until notifications are switched on.
        assertEquals(View.GONE, sound.getVisibility());
        set.findViewById(R.id.activity_message_set_checkbox_msg_notification).performClick();
        assertEquals(View.VISIBLE, sound.getVisibility());
        // Sound is turned on, and shake is toggled twice so it ends off.
        set.findViewById(R.id.activity_message_set_checkbox_sound).performClick();
        set.findViewById(R.id.activity_message_set_checkbox_shake).performClick();
        set.findViewById(R.id.activity_message_set_checkbox_shake).performClick();

        // A second instance reads the saved choices and shows the shake row with both box states
        // as left.
        MessageSetActivity again = screen(new Intent(app(), MessageSetActivity.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.activity_message_set_layout_shake).getVisibility());
        assertTrue(((CheckBox) again.findViewById(R.id.activity_message_set_checkbox_sound)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.activity_message_set_checkbox_shake)).isChecked());
    }

    @Test
    public void feedbackRulesAndTextOnlyFeedback() throws Exception {
        FeedbackCommitActivity form = screen(new Intent(app(), FeedbackCommitActivity.class));
        View submit = form.findViewById(R.id.activity_feedback_button_submit);
        // Each submit shows only the first failing rule, in this order: title present, title at
        // least 2 characters, content at least 10 characters.
        submit.performClick();
        assertEquals("请输入反馈标题", toast());
        type(form, R.id.activity_feedback_edit_title, "a");
        type(form, R.id.activity_feedback_edit_content, "太慢");
        submit.performClick();
        assertEquals("标题至少2个字", toast());
        type(form, R.id.activity_feedback_edit_title, "审批太慢");
        submit.performClick();
        assertEquals("反馈内容至少10个字", toast());
        type(form, R.id.activity_feedback_edit_content, "请假审批经常要等三天以上才有结果。");
        submit.performClick();
        waitFor(form::isFinishing);
        assertEquals("反馈提交成功", toast());
        // Without a picture, the stored image field is an empty string, and afterwards the
        // feedback.title preference reads null.
        assertEquals("", record("feedbacks", "title", "审批太慢").get("image").getAsString());
        assertEquals(null, ConfigurationManager.instance().getString("hrvv.prefs.feedback.title"));
    }

    @Test
    public void feedbackPictureNotFoundOrTakenWhileTheFormWasRecreated() throws Exception {
        // Registers ProfileJobsTest.NoPicture under the media authority, so the gallery URI
        // returned below is resolved by it.
        Robolectric.buildContentProvider(ProfileJobsTest.NoPicture.class).create("media");
        ActivityController<FeedbackCommitActivity> form = Robolectric.buildActivity(FeedbackCommitActivity.class).setup();
        form.get().findViewById(R.id.activity_feedback_image_add_picture).performClick();
        dialogRow(0);
        Intent pick = shadowOf(form.get()).getNextStartedActivity();
        shadowOf(form.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        form.get().findViewById(R.id.activity_feedback_image_add_picture).performClick();
        // Row 1 starts the camera, and the form is recreated before the camera result arrives.
        dialogRow(1);
        Intent camera = shadowOf(form.get()).getNextStartedActivity();
        form.recreate();
        // The camera result comes back with no data to the recreated form.
        shadowOf(form.get()).receiveResult(camera, Activity.RESULT_OK, null);
        // Tapping the add button now opens ShowPictureActivity with a .jpg path, so a picture was
        // kept through recreation.
        form.get().findViewById(R.id.activity_feedback_image_add_picture).performClick();
        Intent preview = next(ShowPictureActivity.class);
        assertTrue(preview.getStringExtra("hrvv.action.to.show.image.path").endsWith(".jpg"));
    }

    @Test
    public void refusedChangeAndFeedWithoutFollowedCompanies() throws Exception {
        ActivityController<UserCompanyInfoActivity> record = Robolectric.buildActivity(UserCompanyInfoActivity.class).setup();
        expect("张伟", () -> text(record.get(), R.id.userCompanyInfo_textView_name));
        // A mail without @ is refused with a toast. The edit screen stays open and the server
        // keeps the old mail.
        Activity change = change(record, R.id.userCompanyInfo_layout_ItemEmail, "zhangwei");
        assertEquals("邮箱格式错误", toast());
        assertFalse(change.isFinishing());
        assertEquals("zhangwei@example.com", record("employees", "userId", "2001").get("mail").getAsString());

        // Posting usingStatus 0 for fan 1 under login 10001 leaves no followed company.
        post("DoChangeFan", "{\"loginId\":\"10001\",\"fansId\":\"1\",\"usingStatus\":\"0\"}");
        Activity feed = tab(shell());
        View none = feed.findViewById(R.id.activity_contacts_view_noAttention);
        // The feed then shows its no-attention view and hides the list.
        expect(View.VISIBLE, none::getVisibility);
        assertEquals(View.GONE, feed.findViewById(R.id.pullLV_common_list_Container).getVisibility());

        // With the server down, opening the staff record shows a network-error toast and ends with
        // the loading dialog not showing.
        StubServer.stop();
        Robolectric.buildActivity(UserCompanyInfoActivity.class).setup();
        expectToast("网络错误，请稍后再试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
