/*
 * Robolectric tests for the contacts screens, run against the server that ServerTestBase signs in
 * to before each test. Each test starts a screen, waits for its lists to get adapters, since they
 * fill asynchronously, and then checks rows, visibility and the intents the taps start. A list row
 * is read by having its adapter build a fresh view for that position, so the check does not depend
 * on layout. Taps that dial or mail are checked through the activity's queue of started intents.
 * The recent contacts that PeopleManager records after a call are also checked.
 */
package com.dorritec.hrvv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritec.hrvv.activities.ContactSearchActivity;
import com.dorritec.hrvv.activities.DepartmentActivity;
import com.dorritec.hrvv.activities.MainActivity;
import com.dorritec.hrvv.activities.UserInfoActivity;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.PeopleManager;
import com.dorritec.hrvv.entries.GetContactParam;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.utils.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The contacts tab: companies, department tree, search, a colleague's card, common numbers. */
public class ContactJobsTest extends ServerTestBase {

    @Before
    public void signIn() {
        // Every test runs with external storage reported as mounted, and signs in first; one test
        // signs in again with a second account.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("13800138000", "123456", 10001, 1001);
    }

    private static MainActivity contactTab() {
        // setup() drives the activity through create, start and resume. The friends button then
        // switches MainActivity to its contacts fragment, whose lists callers must still wait for.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.activity_main_button_friends).performClick();
        return main;
    }

    /** A department level as its parent level opens it. */
    private static DepartmentActivity department(String deptId, String name) {
        // A null deptId, as in dialCommonNumber, opens the company's root level rather than a
        // department.
        GetContactParam param = new GetContactParam();
        param.deptId = deptId;
        param.departmentName = name;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DepartmentActivity.class)
                .putExtra("hrvv.intent.contact.to.department", param);
        return Robolectric.buildActivity(DepartmentActivity.class, i).setup().get();
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private static String text(ListView list, int position, int id) {
        // Passing null as convertView makes the adapter inflate a new row for any position, even
        // one that has not been laid out. An id that is missing or is not a TextView fails with an
        // exception.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(ListView list, int position) {
        // Goes through the list's item click listener just as a real tap on that row would.
        shadowOf(list).performItemClick(position);
    }

    private static ListView search(ContactSearchActivity search, String key) {
        // The search box is a ViewGroup: child 0 is the text field, and child 1 is the clear
        // control used in blankOrUnmatchedSearchShowsNoOne.
        ViewGroup box = (ViewGroup) search.findViewById(R.id.view_search_input_text_input);
        ((AutoCompleteTextView) box.getChildAt(0)).setText(key);
        search.findViewById(R.id.view_search_input_button_search).performClick();
        return list(search, R.id.activity_department_list_people);
    }

    private static ListView people(DepartmentActivity level) throws Exception {
        ListView people = list(level, R.id.activity_department_list_people);
        // The people list only has an adapter once the department's members have loaded, so rows
        // read before this would fail.
        waitFor(() -> people.getAdapter() != null);
        return people;
    }

    private static void dialled(Activity from, String uri) {
        // Each call takes the next queued intent, so successive calls check dials in the order
        // they were started; with nothing queued, dial is null and the next line fails.
        Intent dial = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(uri, dial.getDataString());
    }

    @Test
    public void browseCompanyDepartmentsAndPeople() throws Exception {
        MainActivity main = contactTab();
        ListView companies = list(main, R.id.fragment_contact_list_company);
        waitFor(() -> companies.getCount() > 0);
        assertEquals(1, companies.getCount());
        assertEquals("德瑞科技", text(companies, 0, R.id.row_company_fan_name));
        click(companies, 0);

        // The item click only asks for the next screen; open(...) hands back the
        // DepartmentActivity that tap asked for.
        DepartmentActivity root = open(DepartmentActivity.class);
        // The root level lists its departments in the department_people list, and row 2 is the one
        // drilled into.
        ListView rootDepts = list(root, R.id.activity_department_list_department_people);
        waitFor(() -> rootDepts.getAdapter() != null);
        assertEquals("德瑞科技", text(root, R.id.view_contact_header_text_title));
        assertEquals(4, rootDepts.getCount());
        assertEquals("研发中心", text(rootDepts, 2, R.id.view_item_text_title));
        click(rootDepts, 2);

        DepartmentActivity rd = open(DepartmentActivity.class);
        // Below the root, sub-departments go in the department list and members in
        // department_people, under the "people" label checked next.
        ListView subDepts = list(rd, R.id.activity_department_list_department);
        ListView rdPeople = list(rd, R.id.activity_department_list_department_people);
        waitFor(() -> rdPeople.getAdapter() != null);
        assertEquals(2, subDepts.getCount());
        assertEquals("人员", text(rd, R.id.activity_department_text_people));
        assertEquals("杨帆", text(rdPeople, 0, R.id.view_item_text_title));
        assertEquals("后台开发组", text(subDepts, 1, R.id.view_item_text_title));
        click(subDepts, 1);

        DepartmentActivity backend = open(DepartmentActivity.class);
        ListView people = people(backend);
        // Once members are shown, the sidebar is visible and each member's row shows the initial
        // letter of its group.
        assertEquals(View.VISIBLE, backend.findViewById(R.id.activity_department_sidebar).getVisibility());
        assertEquals(2, people.getCount());
        assertEquals("黄敏", text(people, 0, R.id.view_people_chooser_text_name));
        assertEquals("H", text(people, 0, R.id.view_people_chooser_group_name));
        assertEquals("周杰", text(people, 1, R.id.view_people_chooser_text_name));
        assertEquals("Z", text(people, 1, R.id.view_people_chooser_group_name));
    }

    @Test
    public void searchColleagueByName() throws Exception {
        MainActivity main = contactTab();
        main.findViewById(R.id.fragment_contact_text_search).performClick();
        ContactSearchActivity search = open(ContactSearchActivity.class);
        View field = search.findViewById(R.id.view_search_input_text_input);
        assertTrue(field.getWidth() > search.findViewById(R.id.view_search_input_button_search).getWidth());
        ListView found = search(search, "周杰");
        waitFor(() -> found.getAdapter() != null);
        assertEquals(1, found.getCount());
        assertEquals("南京德瑞信息科技有限公司-后台开发组", text(found, 0, R.id.view_people_chooser_text_sub_name));
        click(found, 0);
        UserInfoActivity card = open(UserInfoActivity.class);
        assertEquals("周杰", text(card, R.id.activity_user_info_text_name));
        assertEquals("13812345608", text(card, R.id.activity_user_info_text_cellphone));
    }

    @Test
    public void callAndMailColleague() throws Exception {
        // Opens the department directly by its id, skipping the company and tree taps.
        DepartmentActivity backend = department("132", "后台开发组");
        click(people(backend), 0);
        UserInfoActivity card = open(UserInfoActivity.class);
        assertEquals("黄敏", text(card, R.id.activity_user_info_text_name));

        // A cellphone tap starts ACTION_DIAL, broadcasts the fans change action and records the
        // colleague as the single recent contact.
        card.findViewById(R.id.activity_user_info_layout_cellphone).performClick();
        dialled(card, "tel:13812345607");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked, so earlier broadcasts from sign-in or loading do
        // not matter.
        assertEquals("hrvv.action.fans.change", sent.get(sent.size() - 1).getAction());
        List<People> recent = PeopleManager.instance().getAllPeoples();
        assertEquals(1, recent.size());
        assertEquals("2007", recent.get(0).userId);
        assertEquals("黄敏", recent.get(0).userName);

        card.findViewById(R.id.activity_user_info_layout_mail).performClick();
        Intent mail = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:huangmin@example.com", mail.getDataString());
        // Mailing the same colleague leaves the recent list at one entry; only the call added to
        // it.
        assertEquals(1, PeopleManager.instance().getAllPeoples().size());
    }

    @Test
    public void dialCommonNumber() throws Exception {
        MainActivity main = contactTab();
        ListView common = list(main, R.id.fragment_contact_list_common);
        waitFor(() -> common.getAdapter() != null);
        // The tab's common-number list holds three numbers; tapping row 1 dials that row's number.
        assertEquals(View.VISIBLE, common.getVisibility());
        assertEquals(3, common.getCount());
        assertEquals("IT服务台", text(common, 1, R.id.row_common_contact_title));
        click(common, 1);
        dialled(main, "tel:025-83216699");

        // The same kind of number also appears at the company root, opened here with no department
        // id, in its department list.
        DepartmentActivity root = department(null, "德瑞科技");
        ListView rootCommon = list(root, R.id.activity_department_list_department);
        waitFor(() -> rootCommon.getAdapter() != null);
        assertEquals("前台总机", text(rootCommon, 0, R.id.row_common_contact_title));
        click(rootCommon, 0);
        dialled(root, "tel:025-83216600");
    }

    @Test
    public void companyWithoutCommonNumbersListsDepartmentsOnly() throws Exception {
        // Signs in with the second account over the one from the @Before method; its company has
        // no common numbers.
        signIn("13700137000", "888888", 10003, 1003);
        MainActivity main = contactTab();
        ListView companies = list(main, R.id.fragment_contact_list_company);
        waitFor(() -> companies.getCount() > 0);
        assertEquals("华信商贸", text(companies, 0, R.id.row_company_fan_name));
        click(companies, 0);
        DepartmentActivity root = open(DepartmentActivity.class);
        ListView depts = list(root, R.id.activity_department_list);
        waitFor(() -> depts.getAdapter() != null);
        // Without common numbers, the root hides its scrolling list and shows a plain department
        // list, and the tab hides its common-numbers heading.
        assertEquals(View.GONE, root.findViewById(R.id.activity_department_scroll_list).getVisibility());
        assertEquals(View.VISIBLE, depts.getVisibility());
        assertEquals("行政部", text(depts, 1, R.id.view_item_text_title));
        assertEquals(View.GONE, main.findViewById(R.id.fragment_contact_text_common).getVisibility());
        click(depts, 1);
        ListView people = people(open(DepartmentActivity.class));
        assertEquals(1, people.getCount());
        assertEquals("孙丽", text(people, 0, R.id.view_people_chooser_text_name));
    }

    @Test
    public void namesSortByPinyinInitialWithOthersUnderHash() throws Exception {
        // Copies the server's data file, adds six employees with ids 2101 to 2106 to department
        // 131, and writes the result to a temporary file. The server is then restarted on that
        // file. The system property is cleared in finally, so it only affects this start.
        JsonObject db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray employees = db.getAsJsonArray("employees");
        String[] names = {"007", "tom", "张三", "欧阳娜", "Lucy", "艾伦"};
        for (int i = 0; i < names.length; i++) {
            JsonObject e = new JsonObject();
            e.addProperty("userId", "" + (2101 + i));
            e.addProperty("companyId", 1001);
            e.addProperty("userName", names[i]);
            e.addProperty("deptId", "131");
            employees.add(e);
        }
        File data = File.createTempFile("contacts", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
        StubServer.stop();
        System.setProperty("stubserver.data", data.getPath());
        try {
            StubServer.start();
        } finally {
            System.clearProperty("stubserver.data");
        }

        ListView people = people(department("131", "移动开发组"));
        // The expected order follows initial letters: Latin names and Chinese names share the A–Z
        // groups by pinyin initial, and a name starting with a digit comes last under "#". Each
        // group header shows only on its group's first row. Rows 4 and 5 both fall under Z, so row
        // 5 expects "" for a hidden header. The seventh row is the department's existing member.
        String[][] expected = {{"艾伦", "A"}, {"Lucy", "L"}, {"欧阳娜", "O"}, {"tom", "T"}, {"赵磊", "Z"}, {"张三", ""},
                {"007", "#"}};
        assertEquals(expected.length, people.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], text(people, i, R.id.view_people_chooser_text_name));
            View header = people.getAdapter().getView(i, null, people).findViewById(R.id.view_people_chooser_group_name);
            // A header that is not VISIBLE is compared as "", which is how rows inside a group
            // appear in expected.
            assertEquals(expected[i][1], header.getVisibility() == View.VISIBLE ? ((TextView) header).getText().toString() : "");
        }
    }

    @Test
    public void blankOrUnmatchedSearchShowsNoOne() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContactSearchActivity.class)
                .putExtra("hrvv.intent.contact.to.contact", true);
        ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class, i).setup().get();
        View sideBar = search.findViewById(R.id.activity_department_sidebar);
        assertEquals(View.INVISIBLE, sideBar.getVisibility());
        ListView found = search(search, "   ");
        // A key made only of spaces brings up no dialog and sets no adapter on the results list,
        // so no search is run.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(found.getAdapter());

        search(search, "吴刚");
        // A name with no match shows a "not found" toast instead of filling the list, and the
        // sidebar stays hidden.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有找到联系人", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, sideBar.getVisibility());

        search(search, "周");
        waitFor(() -> found.getAdapter() != null);
        assertEquals(1, found.getCount());
        assertEquals(View.VISIBLE, sideBar.getVisibility());
        ViewGroup box = (ViewGroup) search.findViewById(R.id.view_search_input_text_input);
        // The clear control empties the results down to zero rows and hides the sidebar again.
        box.getChildAt(1).performClick();
        assertEquals(0, found.getCount());
        assertEquals(View.INVISIBLE, sideBar.getVisibility());
    }

    @Test
    public void emptyNumberNeitherDialsNorRecords() throws Exception {
        DepartmentActivity mobile = department("131", "移动开发组");
        click(people(mobile), 0);
        UserInfoActivity card = open(UserInfoActivity.class);
        assertEquals("赵磊", text(card, R.id.activity_user_info_text_name));
        card.findViewById(R.id.activity_user_info_layout_telephone).performClick();
        card.findViewById(R.id.activity_user_info_layout_telephone3).performClick();
        // The colleague's telephone fields are empty, so neither tap starts an intent.
        assertNull(shadowOf(card).getNextStartedActivity());
        // getAllPeoples() returns null, not an empty list, when nothing has been recorded; a call
        // that never happened adds no recent contact.
        assertNull(PeopleManager.instance().getAllPeoples());
    }
}
