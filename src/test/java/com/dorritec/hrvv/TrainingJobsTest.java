/*
 * Covers training: the three course tabs, accepting and declining an invitation, the course web
 * page with its scan and long-press actions, the manuals of five books marked read, and learning
 * tasks marked learned. Screens are either built directly with Robolectric or reached by clicks
 * and then picked up with open or next. Server state is checked through record, and course pages
 * are fetched over plain HTTP the way a browser would fetch them. Three tests begin from
 * invitations, which waits for the user's two unanswered courses. by checks whether that user's
 * login id appears in a set field of a stored record.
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
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritec.hrvv.activities.InfoDetailActivity;
import com.dorritec.hrvv.activities.MainActivity;
import com.dorritec.hrvv.activities.TrainningDetailActivity;
import com.dorritec.hrvv.activities.TrainningKnowledgeActivity;
import com.dorritec.hrvv.activities.TrainningManageActivity;
import com.dorritec.hrvv.activities.TrainningManagerCourseActivity;
import com.dorritec.hrvv.activities.TrainningManagerSystemActivity;
import com.dorritec.hrvv.activities.TrainningSystemActivity;
import com.dorritec.hrvv.fragments.TrainningCourseFragment;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Training: the course tabs and pages, the manuals of the five books and the learning tasks. */
public class TrainingJobsTest extends ServerTestBase {

    /**
     * Course page URL. %s takes the course id; the company and login ids are those of the user the
     * tests sign in as.
     */
    private static final String PAGE = "http://training.example:7070/V0102/TrainClass/viewClass.html?id=%s&companyId=1001&loginId=10001";

    /** The home tile with this title opens its screen. */
    private static void tile(String title) throws Exception {
        // Builds a fresh main screen. The tile grid fills asynchronously, so the wait keeps
        // scanning the adapter until a tile with the title appears.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView tiles = (GridView) main.findViewById(R.id.fragment_home_grid_actions);
        List<View> found = new ArrayList<View>();
        waitFor(() -> {
            for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
                View tile = tiles.getAdapter().getView(i, null, tiles);
                if (text(tile, R.id.view_item_company_text_title).equals(title)) {
                    // found.add returns true, which ends the wait and keeps the matched view for
                    // the click below.
                    return found.add(tile);
                }
            }
            return false;
        });
        // The click goes to the tile's background layout, not to the row view itself.
        found.get(0).findViewById(R.id.view_item_company_layout_bg).performClick();
    }

    /** The rows' texts of this view. */
    private static List<String> titles(ListView list, int id) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            // Positions are shifted past the list's header views, so index 0 is the first data
            // row. The loop runs rows(list) times.
            out.add(text(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list), id));
        }
        return out;
    }

    /** A row of a hub screen, by its position. */
    private static void row(Activity hub, int group, int position) {
        ((ViewGroup) hub.findViewById(group)).getChildAt(position).performClick();
    }

    private static TrainningManagerCourseActivity courses() {
        TrainningManageActivity hub = Robolectric.buildActivity(TrainningManageActivity.class).setup().get();
        // Row 2 of the hub opens the course screen. Rows 0 and 1 open the task and course lists
        // used by aLearningTaskIsMarkedLearned.
        row(hub, R.id.activity_trainning_manage_items, 2);
        return open(TrainningManagerCourseActivity.class);
    }

    /** The list of the course tab of this type (1 all, 2 joined, 3 ended). */
    private static TrainningCourseFragment tab(TrainningManagerCourseActivity a, int type) {
        ((ViewPager) a.findViewById(R.id.activity_trainning_course_pager)).setCurrentItem(type - 1);
        // Idling lets the pager attach the chosen tab. The attached fragments are then matched by
        // their type argument, not by pager position.
        ShadowLooper.idleMainLooper();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == type) {
                return (TrainningCourseFragment) f;
            }
        }
        // Fails the test when no attached fragment has that type.
        throw new AssertionError("no tab " + type);
    }

    /** The first tab of the seeded user, with the two open courses he has not answered. */
    private static TrainningCourseFragment invitations(TrainningManagerCourseActivity a) throws Exception {
        TrainningCourseFragment all = tab(a, 1);
        // expect retries until the tab, loaded from the server, shows both unanswered courses.
        expect("[Excel高效办公, 企业文化与规章制度]", () -> shown(all));
        return all;
    }

    private static String shown(TrainningCourseFragment tab) {
        return titles(tab.listView, R.id.item_company_course_title).toString();
    }

    private static View courseRow(TrainningCourseFragment tab, int position) {
        ListView list = tab.listView;
        // Shifts past the header views the same way titles does.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** What a browser gets for the URL, or for the form sent there. */
    private static String web(String url, String form) throws Exception {
        // Sends a GET, or a POST with the form as the body once output is enabled. The reply is
        // decoded as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static boolean by(String courseOrInfo, String id, String set) {
        JsonObject o = record(courseOrInfo, "id", id);
        // Finds the record by id and checks that the named array exists and lists the user as the
        // quoted string 10001. A missing field counts as false.
        return o.has(set) && o.getAsJsonArray(set).toString().contains("\"10001\"");
    }

    private static TrainningDetailActivity coursePage(String id) {
        // Opens the course page directly with the title and URL extras, skipping the course list.
        Intent i = new Intent(app(), TrainningDetailActivity.class)
                .putExtra("com.dorritec.hrvv.extra.webview.info.title", "课程详情")
                .putExtra("com.dorritec.hrvv.extra.webview.info.url", String.format(PAGE, id));
        return Robolectric.buildActivity(TrainningDetailActivity.class, i).setup().get();
    }

    private static String loaded(Activity page) {
        // The URL the shadow records as the web view's last load.
        return shadowOf((WebView) page.findViewById(R.id.activity_webview_content)).getLastLoadedUrl();
    }

    @Test
    public void coursesShowInTabsAndAnInvitationIsAccepted() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        TrainningManagerCourseActivity a = courses();
        TrainningCourseFragment all = invitations(a);
        TrainningCourseFragment mine = tab(a, 2);
        expect("[商务写作]", () -> shown(mine));
        TrainningCourseFragment ended = tab(a, 3);
        expect("[消防演练]", () -> shown(ended));
        // Tab 3 holds the ended course, and its row hides the accept controls.
        assertEquals(View.GONE, courseRow(ended, 0).findViewById(R.id.item_company_course_layout_accept).getVisibility());
        View excel = courseRow(all, 0);
        assertEquals("讲师：杨帆", text(excel, R.id.item_company_course_layout_teacher));

        // Accepting removes the course from the invitations and records the user in joinedBy of
        // course 2.
        excel.findViewById(R.id.item_company_course_button_accept).performClick();
        expectToast("报名成功");
        expect("[企业文化与规章制度]", () -> shown(all));
        assertTrue(by("courses", "2", "joinedBy"));
        // The joined tab is reloaded from the server by calling onBaseRefresh directly.
        mine.onBaseRefresh();
        expect("[Excel高效办公, 商务写作]", () -> shown(mine));
    }

    @Test
    public void aCoursePageOpensAndItsInvitationIsDeclined() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        TrainningManagerCourseActivity a = courses();
        TrainningCourseFragment all = invitations(a);
        courseRow(all, 1).findViewById(R.id.item_company_course_layout_container).performClick();
        Intent open = next(TrainningDetailActivity.class);
        assertEquals("11", open.getStringExtra("classId"));
        TrainningDetailActivity page = Robolectric.buildActivity(TrainningDetailActivity.class, open).setup().get();
        assertEquals(String.format(PAGE, "1"), loaded(page));
        assertEquals("课程详情", text(page.findViewById(R.id.activity_webview_title), R.id.view_title_text_title));
        // The page is fetched over HTTP because the shadow web view does not render HTML. It must
        // name the course and offer a decline button.
        String html = web(loaded(page), null);
        assertTrue(html, html.contains("企业文化与规章制度") && html.contains("拒绝"));

        // The page's decline button, as the web view sends it.
        html = web(loaded(page).replace("viewClass.html", "submit.html"), "id=1&companyId=1001&loginId=10001&type=2");
        // After declining, the reply confirms the refusal and contains no form, and course 1 lists
        // the user in refusedBy.
        assertTrue(html, html.contains("您已拒绝") && !html.contains("<form"));
        assertTrue(by("courses", "1", "refusedBy"));
        all.onBaseRefresh();
        expect("[Excel高效办公]", () -> shown(all));
    }

    @Test
    public void aScannedCodeOpensThePageItNames() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        TrainningDetailActivity page = coursePage("1");
        // The title's right image starts the scanner for a result, using the scan action asserted
        // below.
        page.findViewById(R.id.view_title_image_finish).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.hrvv.android.qrcode.scan", scan.intent.getAction());

        // Returning a scanned course URL opens a new detail page that loads that URL unchanged.
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.hrvv.android.qrcode.result", String.format(PAGE, "2")));
        TrainningDetailActivity named = open(TrainningDetailActivity.class);
        assertEquals(String.format(PAGE, "2"), loaded(named));
        assertTrue(web(loaded(named), null).contains("Excel高效办公"));

        // A code of the partner site gets the company and the user; the course tabs scan the same way.
        TrainningManagerCourseActivity a = courses();
        a.findViewById(R.id.view_title_image_finish).performClick();
        scan = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.hrvv.android.qrcode.result", "http://m.conedot.com/sign?c=7"));
        // A scanned URL outside the training server gets the company and login ids appended as
        // query parameters.
        assertEquals("http://m.conedot.com/sign?c=7&companyId=1001&loginId=10001",
                next(TrainningDetailActivity.class).getStringExtra("com.dorritec.hrvv.extra.webview.info.url"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore decodes the saved picture with ImageDecoder
    public void aLongPressedCodeIsSharedOrSaved() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        TrainningDetailActivity page = coursePage("1");
        WebView web = (WebView) page.findViewById(R.id.activity_webview_content);
        assertTrue(web(loaded(page), null).contains("course1_qr.png"));
        // The page HTML contains the QR image, and the shadow reports that the long press hit an
        // image at that URL.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "http://training.example:7070/img/course1_qr.png"));
        // The file the download writes to in external storage. Both menu options work on it.
        File saved = new File(Environment.getExternalStorageDirectory(), "code.jpg");

        // Send and save, picked before the picture has come down, do nothing.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        for (int option = 0; option < 2; option++) {
            shadowOf(web).getOnLongClickListener().onLongClick(web);
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog)).performItemClick(option);
        }
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Passing null restores the default executor, so the next long press downloads the
        // picture.
        ShadowPausedAsyncTask.overrideExecutor(null);

        shadowOf(web).getOnLongClickListener().onLongClick(web);
        // Waits until the download has written the file before the menu is read.
        waitFor(saved::exists);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView options = (ListView) menu.findViewById(R.id.lv_dialog);
        assertEquals("发送给朋友 保存到手机", options.getAdapter().getItem(0) + " " + options.getAdapter().getItem(1));
        shadowOf(options).performItemClick(0);
        // Sending starts a chooser that wraps an ACTION_SEND intent with the file URI, and it
        // closes the menu.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("file://" + saved, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertFalse(menu.isShowing());

        shadowOf(web).getOnLongClickListener().onLongClick(web);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog)).performItemClick(1);
        // Saving broadcasts a media scan for the file, and that broadcast is the last one
        // recorded.
        Intent scanFile = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanFile.getAction());
        assertEquals("file://" + saved, scanFile.getDataString());
    }

    @Test
    public void aManualOfEachBookIsReadAndMarkedRead() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        tile("培训知识");
        TrainningKnowledgeActivity hub = open(TrainningKnowledgeActivity.class);
        // Each entry holds the book screen's title, the single manual title shown in that book,
        // and the id of the info record that gets marked read.
        String[][] books = {{"培训体系", "员工手册", "141"}, {"培训介绍", "公司简介", "142"}, {"讲师介绍", "内训讲师杨帆", "144"},
                {"专题", "安全生产专题", "145"}, {"常见问题", "新员工常见问题", "143"}};
        for (int book = 0; book < books.length; book++) {
            row(hub, R.id.activity_trainning_knowledge_books, book);
            Intent intent = next(TrainningSystemActivity.class);
            // Book rows sit in hub order, and the intent carries the book number counted from 1.
            assertEquals(book + 1, intent.getIntExtra("hrvv.action.trainning.to.book", 0));
            ListView list = list(TrainningSystemActivity.class, intent);
            assertEquals(books[book][0], text(list.getRootView().findViewById(R.id.activity_company_title), R.id.view_title_text_title));
            expect("[" + books[book][1] + "]", () -> titles(list, R.id.tv_item_company_list_title).toString());
            // Clicks the first data row past the headers, which opens the info detail.
            shadowOf(list).performItemClick(list.getHeaderViewsCount());
            InfoDetailActivity detail = detail(books[book][1]);
            detail.findViewById(R.id.activity_info_detail_button_know).performClick();
            expectToast("已确认");
            // The failure message is the info id, so a failing book can be identified.
            assertTrue(books[book][2], by("infos", books[book][2], "readBy"));
        }
    }

    private static ListView list(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        // Reports window focus to the built screen before its list is returned.
        c.windowFocusChanged(true);
        return (ListView) c.get().findViewById(R.id.activity_trainning_list_view);
    }

    private static InfoDetailActivity detail(String title) throws Exception {
        InfoDetailActivity detail = open(InfoDetailActivity.class);
        expect(title, () -> text(detail, R.id.textView_TravorNewsDetail_title));
        // Clears earlier toasts, so a following expectToast cannot match one shown while the
        // detail was loading.
        ShadowToast.reset();
        return detail;
    }

    @Test
    public void aLearningTaskIsMarkedLearned() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        tile("培训学习");
        TrainningManageActivity hub = open(TrainningManageActivity.class);
        row(hub, R.id.activity_trainning_manage_items, 0);
        Intent tasks = next(TrainningManagerSystemActivity.class);
        ListView list = list(TrainningManagerSystemActivity.class, tasks);
        expect("[信息安全必修课, 消防安全知识]", () -> titles(list, R.id.tv_item_company_list_title).toString());
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        InfoDetailActivity detail = detail("信息安全必修课");
        TextView learned = (TextView) detail.findViewById(R.id.activity_info_detail_button_know);
        // For a task, the confirm button reads 已学习.
        assertEquals("已学习", learned.getText().toString());
        learned.performClick();
        expectToast("已确认");
        assertTrue(by("infos", "151", "learnedBy"));

        // A second screen from the same intent reloads the list. Once both rows are there, each
        // title's colour is read.
        ListView again = list(TrainningManagerSystemActivity.class, tasks);
        waitFor(() -> titles(again, R.id.tv_item_company_list_title).size() == 2);
        assertEquals(0xFF222222, colour(again, 0));
        assertEquals(0xFF1565C0, colour(again, 1));

        // Row 1 of the hub opens a list titled 培训课程, using the same screen class.
        row(hub, R.id.activity_trainning_manage_items, 1);
        ListView courses = list(TrainningManagerSystemActivity.class, next(TrainningManagerSystemActivity.class));
        expect("[高效沟通技巧培训]", () -> titles(courses, R.id.tv_item_company_list_title).toString());
        assertEquals("培训课程", text(courses.getRootView().findViewById(R.id.activity_company_title), R.id.view_title_text_title));
    }

    private static int colour(ListView list, int row) {
        View v = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        return ((TextView) v.findViewById(R.id.tv_item_company_list_title)).getCurrentTextColor();
    }

    @Test
    public void refusalsAndEmptyListsShow() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        TrainningManagerCourseActivity a = courses();
        TrainningCourseFragment all = invitations(a);
        // Accepted meanwhile on another device: the server refuses a second answer.
        post("JoinOrRefuseTrainClass", "{\"loginId\":\"10001\",\"companyId\":\"1001\",\"classId\":\"2\",\"type\":1}");
        courseRow(all, 0).findViewById(R.id.item_company_course_button_accept).performClick();
        expectToast("您已报名该课程");
        // The page of a joined course offers no answer any more; an ended one neither.
        String joined = web(String.format(PAGE, "3"), null);
        assertTrue(joined, joined.contains("您已报名") && !joined.contains("<form"));
        assertTrue(!web(String.format(PAGE, "4"), null).contains("<form"));

        signIn("13700137000", "888888", 10003, 1003);
        TrainningCourseFragment none = tab(courses(), 1);
        // A user with no courses: once the all tab's adapter exists, the tab shows no rows.
        waitFor(() -> none.adapter != null);
        assertEquals("[]", shown(none));
    }
}
