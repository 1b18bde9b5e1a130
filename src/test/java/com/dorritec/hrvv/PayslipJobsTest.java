/*
 * Robolectric tests for the payslip flow that starts from the home tile. First-time users prove
 * their identity with name and ID card and then choose a query password. Later users enter their
 * card and password to reach the month list and details. The tests also cover the
 * forgotten-password path, a payslip push notification, and mismatched passwords. Helpers sign in
 * and wait for home, tap the tile, and build whichever screen the app started from its recorded
 * intent. setPassword reaches the stub server directly, so a test can skip the first-use screens.
 * Outcomes are checked both on screen and in the stub server's records.
 */
package com.dorritec.hrvv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dorritec.hrvv.activities.MainActivity;
import com.dorritec.hrvv.activities.PayslipCheckUserActivity;
import com.dorritec.hrvv.activities.PayslipConfirmPasswordActivity;
import com.dorritec.hrvv.activities.PayslipDetailActivity;
import com.dorritec.hrvv.activities.PayslipListActivity;
import com.dorritec.hrvv.activities.PayslipPasswordActivity;
import com.dorritec.hrvv.entries.PushNotification;
import com.dorritec.hrvv.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PayslipJobsTest extends ServerTestBase {

    /**
     * The ID card number the stub accepts for the signed-in employee; the tests send a different
     * number to get a refusal.
     */
    private static final String CARD = "320106198803150012";

    /** 张伟 in 德瑞科技 on the home tab. */
    private static ActivityController<MainActivity> home() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The company name showing in the home title marks that home data has loaded; only then is
        // the tile tapped.
        waitFor(() -> "德瑞科技".equals(text(main.get().findViewById(R.id.fragment_home_title), R.id.view_title_text_title)));
        return main;
    }

    /** Waits for the screen a server answer starts and starts it. */
    private static <T extends Activity> T await(Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    private static Intent started(Class<?> type) throws Exception {
        // Waits until the application has recorded some started activity, then passes the expected
        // class to next.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next(type);
    }

    /** Taps the payslip tile; the gate opens the given screen. */
    private static <T extends Activity> T gate(Class<T> type) throws Exception {
        tapTile(home().get(), "工资条");
        return await(type);
    }

    /**
     * Puts the server in the state the first-use screens would leave: an identity check, then the
     * encoded password, in the same order as the UI flow.
     */
    private static void setPassword(String pwd) throws Exception {
        post("DoCheckUserCard", "{\"loginId\":\"10001\",\"companyId\":\"1001\",\"userName\":\"张伟\",\"userCard\":\"" + CARD + "\"}");
        post("DoSetPayslipPwd", "{\"loginId\":\"10001\",\"companyId\":\"1001\",\"pwd\":\"" + StringUtils.encodeKey(pwd) + "\"}");
    }

    private static void prove(PayslipCheckUserActivity check, String name, String card) {
        type(check, R.id.activity_payslip_checkuser_input_name, name);
        type(check, R.id.activity_payslip_checkuser_input_no, card);
        check.findViewById(R.id.activity_payslip_checkuser_button_check).performClick();
    }

    private static void choose(PayslipConfirmPasswordActivity confirm, String pwd, String again) {
        type(confirm, R.id.activity_payslip_checkuser_input_password, pwd);
        type(confirm, R.id.activity_payslip_checkuser_input_confirm_password, again);
        confirm.findViewById(R.id.activity_payslip_checkuser_button_check).performClick();
    }

    private static void enter(PayslipPasswordActivity login, String card, String pwd) {
        type(login, R.id.activity_payslip_passsword_input_no, card);
        type(login, R.id.activity_payslip_passsword_input_password, pwd);
        login.findViewById(R.id.activity_payslip_passsword_button_check).performClick();
    }

    /** The payslip list that opens, once loaded. */
    private static ListView listOpened() throws Exception {
        ActivityController<PayslipListActivity> screen = Robolectric.buildActivity(PayslipListActivity.class,
                started(PayslipListActivity.class)).setup();
        // Gives the list screen window focus, as a visible activity would have, before waiting for
        // its rows.
        screen.windowFocusChanged(true);
        ListView list = screen.get().findViewById(R.id.activity_payslip_list_view);
        waitFor(() -> rows(list) > 0);
        return list;
    }

    private static String months(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            // Adapter positions count header views, so row i is read at i plus the header count.
            out.add(text(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list), R.id.view_item_payslip_text_name));
        }
        return out.toString();
    }

    @Test
    public void firstUseProvesIdentitySetsPasswordAndSeesList() throws Exception {
        PayslipCheckUserActivity check = gate(PayslipCheckUserActivity.class);
        prove(check, "张伟", "320106198803150099");
        // A wrong card number with the right name is refused with a toast, and the same screen
        // accepts the correct card next.
        expectToast("姓名或身份证号不正确");
        prove(check, "张伟", CARD);
        choose(await(PayslipConfirmPasswordActivity.class), "2580", "2580");
        assertEquals("[2024年06月, 2024年05月]", months(listOpened()));
        // The chosen query password is stored on the employee record in StringUtils.encodeKey
        // form.
        assertEquals(StringUtils.encodeKey("2580"), record("employees", "userId", "2001").get("payslipPwd").getAsString());
    }

    @Test
    public void laterEntersCardAndPasswordAndReadsAMonth() throws Exception {
        setPassword("2580");
        PayslipPasswordActivity login = gate(PayslipPasswordActivity.class);
        enter(login, CARD, "0000");
        expectToast("身份证号或查询密码错误");
        enter(login, CARD, "2580");
        ListView rows = listOpened();
        assertEquals("[2024年06月, 2024年05月]", months(rows));
        assertEquals("[应发工资, 基本工资=12000.00, 绩效奖金=3000.00, 扣款, 养老保险=960.00, 个人所得税=1180.00, 实发工资, 实发金额=12860.00]",
                month(rows, 0, "2024年06月"));
        // Opening the June payslip changes record 501's status to "2" on the server.
        assertEquals("2", record("payslips", "id", "501").get("status").getAsString());
        assertEquals("[应发工资, 基本工资=12000.00, 绩效奖金=2500.00, 扣款, 养老保险=960.00, 个人所得税=1140.00, 实发工资, 实发金额=12400.00]",
                month(rows, 1, "2024年05月"));
    }

    /** Opens the row's payslip and lists its groups and items as shown, the owner's name on the first group. */
    private static String month(ListView rows, int position, String month) throws Exception {
        // The click position is offset by the header views, so position 0 is the first month row.
        shadowOf(rows).performItemClick(rows.getHeaderViewsCount() + position);
        PayslipDetailActivity detail = open(PayslipDetailActivity.class);
        assertEquals(month + "工资条", text(detail, R.id.view_title_text_title));
        ExpandableListView items = detail.findViewById(R.id.activity_payslip_detail_list);
        waitFor(() -> items.getExpandableListAdapter() != null);
        ExpandableListAdapter pay = items.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int g = 0; g < pay.getGroupCount(); g++) {
            shown.add(text(pay.getGroupView(g, true, null, items), R.id.row_payslip_detail_group_name));
            for (int c = 0; c < pay.getChildrenCount(g); c++) {
                View row = pay.getChildView(g, c, false, null, items);
                shown.add(text(row, R.id.row_payslip_detail_child_label) + "=" + text(row, R.id.row_payslip_detail_child_value));
            }
        }
        // Besides the flattened items, the first group view must show the owner's name.
        assertEquals("张伟", text(pay.getGroupView(0, true, null, items), R.id.row_payslip_detail_group_user));
        return shown.toString();
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        setPassword("2580");
        PayslipPasswordActivity login = gate(PayslipPasswordActivity.class);
        login.findViewById(R.id.activity_payslip_passsword_text_forget).performClick();
        prove(open(PayslipCheckUserActivity.class), "张伟", CARD);
        choose(await(PayslipConfirmPasswordActivity.class), "1357", "1357");
        listOpened();

        // A fresh screen without an intent checks that the old password is now refused and the new
        // one is accepted.
        PayslipPasswordActivity again = Robolectric.buildActivity(PayslipPasswordActivity.class).setup().get();
        enter(again, CARD, "2580");
        expectToast("身份证号或查询密码错误");
        enter(again, CARD, "1357");
        assertEquals("[2024年06月, 2024年05月]", months(listOpened()));
    }

    @Test
    public void payslipPushLeadsToTheGate() throws Exception {
        setPassword("2580");
        ActivityController<MainActivity> main = home();
        // custom_content is itself a JSON string inside the JSON, which is why its quotes are
        // escaped twice.
        PushNotification push = new PushNotification("{\"title\":\"工资条\",\"custom_content\":"
                + "\"{\\\"type\\\":\\\"payslip\\\",\\\"id\\\":\\\"501\\\",\\\"companyId\\\":\\\"1001\\\"}\"}");
        // The push arrives as a new intent to the running MainActivity, carrying the notification
        // action and the PushNotification extra. Because a query password exists, the gate should
        // open the password screen.
        main.newIntent(new Intent(app(), MainActivity.class).setAction("hrvv.action.notification.to.main")
                .putExtra("hrvv.intent.notification.to.main", push));
        await(PayslipPasswordActivity.class);
    }

    @Test
    public void differentPasswordsAreRefused() throws Exception {
        prove(gate(PayslipCheckUserActivity.class), "张伟", CARD);
        choose(await(PayslipConfirmPasswordActivity.class), "2580", "2581");
        assertEquals(app().getString(R.string.change_password_not_same), toast());
        // The mismatch is refused on the device: the employee record never gets a payslipPwd
        // field.
        assertFalse(record("employees", "userId", "2001").has("payslipPwd"));
    }
}
