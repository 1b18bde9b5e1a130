/*
 * Drives the app's company-information screens under Robolectric against a test server and checks
 * both what the screens show and what the server kept. Each test enters a list from a home-screen
 * tile, pages it to eleven rows, opens a row's detail or web page, and then checks row colours,
 * toasts and the stored records. The shared helpers divide this up. paged waits for the first ten
 * rows and loads the rest. answer fills and posts a page's form over plain HTTP, as the web view
 * would, and returns the redirect target. readAll works the title menu. Every test but the last
 * starts from home(), and some sign in as another user midway.
 */
package com.dorritec.hrvv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritec.hrvv.activities.BusinessActivity;
import com.dorritec.hrvv.activities.BusinessedActivity;
import com.dorritec.hrvv.activities.InfoDetailActivity;
import com.dorritec.hrvv.activities.MainActivity;
import com.dorritec.hrvv.activities.MovementActivity;
import com.dorritec.hrvv.activities.NewsListActivity;
import com.dorritec.hrvv.activities.NoticeListActivity;
import com.dorritec.hrvv.activities.PolicyListActivity;
import com.dorritec.hrvv.activities.QuestionnaireDetailActivity;
import com.dorritec.hrvv.activities.QuestionnaireListActivity;
import com.dorritec.hrvv.activities.VoteActivity;
import com.dorritec.hrvv.activities.WebViewActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Company information from the home tab: questionnaires, votes, business reports, and the lists' own actions. */
public class CompanyInfoJobsTest extends ServerTestBase {

    /**
     * The list id shared by the questionnaire, business, news, policy, activity and notice
     * screens; the vote screen uses its own.
     */
    private static final int LIST = R.id.pullLV_common_list_Container;

    /** The screen's list, after its first page of ten and the next page that completes it. */
    private static ListView paged(Activity screen, int id, int total) throws Exception {
        ListView list = (ListView) screen.findViewById(id);
        // Waits until the first page holds exactly ten rows before asking for more, so the two
        // loads cannot overlap.
        expect(10, () -> rows(list));
        ListAdapter shown = list.getAdapter();
        // With a total of eleven, the second page adds a single row, index 10.
        more(list);
        expect(total, () -> rows(list));
        assertSame(shown, list.getAdapter()); // the next page joins the list where the user scrolled it
        return list;
    }

    private static String url(Activity page, int webView) {
        // The last address the screen told its web view to load, read from Robolectric's shadow,
        // so tests post to the very page the app opened.
        return shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl();
    }

    private static String page(String url) throws Exception {
        // A plain GET outside the app, reading the whole body as UTF-8.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Picks the radio buttons (name, value pairs) of the page's form as a user does in the web view and sends it; returns where the server sends the view next. */
    private static String answer(String url, String... choices) throws Exception {
        String html = page(url);
        StringBuilder form = new StringBuilder();
        // Hidden fields are copied exactly as written in the page, without URL-encoding, unlike
        // the chosen values below.
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) {
            form.append(hidden.group(1)).append('=').append(hidden.group(2)).append('&');
        }
        // Choices come in name, value pairs; an odd count would index past the end at choices[i +
        // 1].
        for (int i = 0; i < choices.length; i += 2) {
            // Fails, printing the page, unless the page really offers that exact option, so a test
            // cannot send a value the user could not pick.
            assertTrue(html, html.contains("name=\"" + choices[i] + "\" value=\"" + choices[i + 1] + "\""));
            form.append(choices[i]).append('=').append(URLEncoder.encode(choices[i + 1], "UTF-8")).append('&');
        }
        // Resolved against the page address, so ".../GetQuestionnaireDetail/view.html?id=670"
        // posts to ".../GetQuestionnaireDetail/submit.html".
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(url), "submit.html").openConnection();
        // Redirects are not followed so the 302 can be asserted and its Location returned instead
        // of the page it leads to.
        c.setInstanceFollowRedirects(false);
        // Allowing output turns the request into a POST carrying the form body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(302, c.getResponseCode());
        // A relative Location such as "success.html?id=670&userId=2001" becomes an absolute
        // address beside the page.
        return new URL(new URL(url), c.getHeaderField("Location")).toString();
    }

    private static MainActivity home() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        return openHome("德瑞科技").get();
    }

    /** The title's menu, then its "mark all read". */
    private static void readAll(Activity list) {
        list.findViewById(R.id.view_title_image_finish).performClick();
        // The menu opens as a popup window, found as the application's latest one.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.view_news_menu_type_read_all).performClick();
    }

    private static int color(int id) {
        // Resolves a colour resource to the int that TextView.getCurrentTextColor returns, so the
        // two compare directly.
        return app().getColor(id);
    }

    @Test
    public void answerQuestionnaire() throws Exception {
        ActivityController<QuestionnaireListActivity> screen = fromTile(home(), "问卷调查", QuestionnaireListActivity.class);
        ListView list = paged(screen.get(), LIST, 11);
        assertEquals("体检机构选择调查", cell(list, 10, R.id.tv_item_notice_list_title));
        // Row 10 arrived with the second page and starts in the unread colour.
        assertEquals(color(R.color.app_msg_weidu), cellView(list, 10, R.id.tv_item_notice_list_title).getCurrentTextColor());

        tap(list, 10);
        Intent request = next(QuestionnaireDetailActivity.class);
        QuestionnaireDetailActivity detail = Robolectric.buildActivity(QuestionnaireDetailActivity.class, request).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.questionDetail_webView_content);
        String done = answer(url(detail, R.id.questionDetail_webView_content), "q1", "爱康国宾");
        assertTrue(done, done.contains("/GetQuestionnaireDetail/success.html?id=670&userId=2001"));
        // Reporting the success address to the web view client stands in for the web view
        // navigating there; the detail reacts by finishing.
        shadowOf(web).getWebViewClient().onPageStarted(web, done, null);
        assertTrue(detail.isFinishing());
        // Hands the finished detail's result code back to the list screen, as returning to it
        // would, so the list can recolour the answered row.
        shadowOf(screen.get()).receiveResult(request, shadowOf(detail).getResultCode(), null);

        assertEquals(color(R.color.app_black), cellView(list, 10, R.id.tv_item_notice_list_title).getCurrentTextColor());
        String kept = record("infos", "id", "670").toString();
        // The answer is kept under the page's userId 2001, while readBy holds the signed-in id
        // 10001.
        assertTrue(kept, kept.contains("\"answers\":[{\"userId\":\"2001\",\"answers\":{\"q1\":\"爱康国宾\"}") && kept.contains("\"readBy\":[\"10001\"]"));
    }

    @Test
    public void vote() throws Exception {
        // The screen loads its first page itself; a focus change would load it once more, racing "load more".
        tapTile(home(), "投票");
        VoteActivity screen = open(VoteActivity.class);
        ListView list = paged(screen, R.id.activity_vote_listview, 11);
        // The last row, from the second page, is an ended vote and the first is still open.
        assertEquals("已结束", cell(list, 10, R.id.view_vote_list_item_text_state));
        assertEquals("投票中", cell(list, 0, R.id.view_vote_list_item_text_state));

        tap(list, 0);
        WebViewActivity page = open(WebViewActivity.class);
        assertEquals("投票详情", text(page.findViewById(R.id.activity_webview_title), R.id.view_title_text_title));
        String result = answer(url(page, R.id.activity_webview_content), "option", "李娜");
        // The result page the form redirects to shows the new tally for the chosen option.
        assertTrue(page(result).contains("✔ 李娜：1票"));
        assertEquals("2001", record("votes", "id", "1").getAsJsonArray("ballots").get(0).getAsJsonObject().get("userId").getAsString());

        ListView again = (ListView) Robolectric.buildActivity(VoteActivity.class).setup().get().findViewById(R.id.activity_vote_listview);
        // Yields null while the fresh screen's list is still empty, so expect keeps waiting until
        // the first row's state shows "已投完".
        expect("已投完", () -> rows(again) == 0 ? null : cell(again, 0, R.id.view_vote_list_item_text_state));
    }

    @Test
    public void readReportsToHandleAndHandled() throws Exception {
        BusinessActivity screen = fromTile(home(), "业务", BusinessActivity.class).get();
        ListView list = paged(screen, LIST, 11);
        tap(list, 10);
        // Tapping alone turns the row black; no result from the opened page is needed here.
        assertEquals(color(R.color.app_black), cellView(list, 10, R.id.tv_item_company_list_title).getCurrentTextColor());
        String url = url(open(WebViewActivity.class), R.id.activity_webview_content);
        // type=0 marks a report from the to-handle list; the handled list below opens with type=1.
        assertTrue(url, url.endsWith("/GetReportDetail/view.html?id=640&userId=2001&type=0"));
        assertTrue(page(url).contains("客服部5月客户满意度报告"));
        assertTrue(record("infos", "id", "640").toString().contains("\"readBy\":[\"10001\"]"));

        // The title's right-hand image leads from reports to handle to handled ones.
        screen.findViewById(R.id.view_title_image_finish).performClick();
        ActivityController<BusinessedActivity> handled = Robolectric.buildActivity(BusinessedActivity.class, next(BusinessedActivity.class)).setup();
        // Gives the new screen window focus, as a shown window would have, before its pages are
        // counted.
        handled.windowFocusChanged(true);
        ListView done = paged(handled.get(), LIST, 11);
        tap(done, 0);
        url = url(open(WebViewActivity.class), R.id.activity_webview_content);
        assertTrue(url, url.endsWith("/GetReportDetail/view.html?id=641&userId=2001&type=1"));
        assertTrue(page(url).contains("市场部5月第4周工作周报"));
    }

    @Test
    public void markAllNewsPoliciesAndActivitiesRead() throws Exception {
        MainActivity main = home();
        // Unread counts appear in brackets after the news, policy and activity tiles; notices keep
        // their count of 3 throughout.
        expect(true, () -> shown(main).startsWith("[通知公告(3), 企业新闻(11), 规章制度(11), 企业活动(11), 问卷调查, 投票, 业务"));
        for (Class<? extends Activity> type : Arrays.asList(NewsListActivity.class, PolicyListActivity.class, MovementActivity.class)) {
            String title = type == NewsListActivity.class ? "企业新闻" : type == PolicyListActivity.class ? "规章制度" : "企业活动";
            Activity screen = fromTile(main, title, type).get();
            ListView list = paged(screen, LIST, 11);
            assertEquals(color(R.color.app_msg_weidu), cellView(list, 10, R.id.tv_item_company_list_title).getCurrentTextColor());
            // Clears earlier toasts so the check below sees only this round's.
            ShadowToast.reset();
            readAll(screen);
            expectToast("已全部标为已读");
            assertEquals(color(R.color.app_black), cellView(list, 10, R.id.tv_item_company_list_title).getCurrentTextColor());
        }
        // A fresh home screen reloads the counts, which are now gone for the three lists just
        // marked read.
        MainActivity later = openHome("德瑞科技").get();
        expect(true, () -> shown(later).startsWith("[通知公告(3), 企业新闻, 规章制度, 企业活动, 问卷调查, 投票, 业务"));
    }

    @Test
    public void browseActivitiesAndJoinOne() throws Exception {
        ListView list = paged(fromTile(home(), "企业活动", MovementActivity.class).get(), LIST, 11);
        tap(list, 10);
        Intent open = next(InfoDetailActivity.class);
        // The detail screen is told which extra key names the activity.
        assertEquals("activityId", open.getStringExtra("infoKeyID"));
        InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class, open).setup().get();
        expect("植树节义务植树", () -> text(detail, R.id.textView_TravorNewsDetail_title));
        detail.findViewById(R.id.activity_info_detail_button_join).performClick();
        expectToast("报名成功");
        // After a successful join the button is disabled, so the same activity cannot be joined
        // twice from this screen.
        assertFalse(detail.findViewById(R.id.activity_info_detail_button_join).isEnabled());
        assertTrue(record("infos", "id", "629").toString().contains("\"joinedBy\":[\"10001\"]"));
    }

    @Test
    public void filterThatMatchesNothingShowsAnEmptyList() throws Exception {
        NewsListActivity screen = fromTile(home(), "企业新闻", NewsListActivity.class).get();
        ListView list = paged(screen, LIST, 11);
        type(screen, R.id.et_noticeList_searchKey, "篮球队");
        assertEquals(1, rows(list));
        tap(list, 0);
        // The tap goes to the filtered row, record 606, not to whatever was row 0 before
        // filtering.
        assertEquals("606", next(InfoDetailActivity.class).getStringExtra("infoID"));
        type(screen, R.id.et_noticeList_searchKey, "年终奖");
        assertEquals(0, rows(list));
        // Clearing the search key brings back all eleven rows.
        screen.findViewById(R.id.iv_noticeList_delSearchKey).performClick();
        assertEquals(11, rows(list));

        // After a search that matched every notice, one that matches none shows none.
        signIn("13700137000", "888888", 10003, 1003);
        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class,
                new Intent(app(), NoticeListActivity.class).putExtra("infoType", "notice")).setup().windowFocusChanged(true).get();
        ListView one = (ListView) notices.findViewById(LIST);
        expect(1, () -> rows(one));
        type(notices, R.id.et_noticeList_searchKey, "上班");
        assertEquals(1, rows(one));
        type(notices, R.id.et_noticeList_searchKey, "年终奖");
        assertEquals(0, rows(one));
    }

    @Test
    public void unansweredRepeatedEndedAndRefused() throws Exception {
        // A questionnaire sent with a question left out is not kept: the page asks again.
        String q = "http://api.example:7070/V0102/GetQuestionnaireDetail/view.html?id=171&userId=2001";
        // The redirect leads back to the same view page, and no answers are stored.
        assertTrue(answer(q, "q1", "满意").endsWith("view.html?id=171&userId=2001"));
        assertNull(record("infos", "id", "171").get("answers"));

        // A vote is taken once; an ended vote takes none and shows its count.
        String v = "http://votes.example:7070/V0102/GetVoteDetail/viewVote.html?id=2&userId=2001";
        answer(v, "option", "合唱");
        // Once this user has voted, the page offers no form.
        assertFalse(page(v).contains("<form"));
        String ended = page("http://votes.example:7070/V0102/GetVoteDetail/viewVote.html?id=11&userId=2001");
        assertTrue(ended.contains("中山陵：1票") && ended.contains("投票已结束") && !ended.contains("<form"));

        // Someone outside the company is told so, by the list and by "mark all read".
        signIn("13700137000", "888888", 10003, 1001);
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class,
                new Intent(app(), NewsListActivity.class).putExtra("infoType", "news")).setup().get();
        expectToast("您不是该企业的员工");
        ShadowToast.reset();
        readAll(news);
        expectToast("您不是该企业的员工");
        // The refused "mark all read" left record 111 without any readBy list.
        assertFalse(record("infos", "id", "111").has("readBy"));
    }
}
