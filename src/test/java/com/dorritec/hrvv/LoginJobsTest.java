/*
 * Drives login, auto-login, registration, logout and exit through activities built by Robolectric
 * against the stub server. It checks toasts, field errors, dialogs, started intents and the values
 * ConfigurationManager holds. storeUser writes a saved session, so activities start as a known
 * user; typeLogin fills both login fields and presses login; message and clickDialogButton read
 * and answer the app's own dialog layout. Server replies arrive asynchronously, so any assertion
 * after a request first waits for a toast, a dialog or a started intent.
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
import android.os.Process;
import android.view.View;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorritec.hrvv.activities.FanListActivity;
import com.dorritec.hrvv.activities.MainActivity;
import com.dorritec.hrvv.activities.UserLoginActivity;
import com.dorritec.hrvv.activities.UserRegisterActivity;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.core.GeTuiIntentService;
import com.dorritec.hrvv.utils.NetHelper;
import com.dorritec.hrvv.utils.StringUtils;
import com.igexin.sdk.GTTransmitMessage;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Login, auto-login, forced re-login, the unknown-account dialog, register, logout and leaving the app. */
public class LoginJobsTest extends ServerTestBase {

    /**
     * Phone number of the existing account that most tests use.
     */
    private static final String PHONE = "13800138000";

    /** ConfigurationManager keeps the first test's preferences; bind it to this test's fresh ones. */

    private static ConfigurationManager config() {
        return ConfigurationManager.instance();
    }

    private static void storeUser(String phone, String password) {
        config().setString("hrvv.prefs.username", phone);
        config().setString("hrvv.prefs.phone", phone);
        // Stored in the encoded form that a successful login saves, as logInWithPassword asserts.
        config().setString("hrvv.prefs.password", StringUtils.encodeKey(password));
        // The ids are fixed whatever phone is given. In autoLoginWithStoredUser, the server's
        // answer replaces userid 10001 with 10002.
        config().setLong("hrvv.prefs.userid", 10001);
        config().setLong("hrvv.prefs.companyid", 1001);
    }

    private static Intent next(Activity a) {
        // Peeking leaves the intent queued, so waitFor can poll it repeatedly and a later
        // getNextStartedActivity still finds it.
        return shadowOf(a).peekNextStartedActivity();
    }

    private static UserLoginActivity typeLogin(String account, String password) {
        // Each call builds a fresh login screen, so its started-activity queue and fields start
        // empty.
        return typeLogin(Robolectric.buildActivity(UserLoginActivity.class).setup().get(), account, password);
    }

    private static UserLoginActivity typeLogin(UserLoginActivity login, String account, String password) {
        type(login, R.id.activity_user_login_input_account, account);
        type(login, R.id.activity_user_login_input_password, password);
        // Local checks show their toast at once; results that need the server are waited for by
        // the callers.
        login.findViewById(R.id.activity_user_login_button_login).performClick();
        return login;
    }

    /** The message of the dialog shown last, or null. */
    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null is returned both when no dialog was shown and when the latest dialog lacks the
        // message view, so callers can poll on it.
        TextView t = d == null ? null : (TextView) d.findViewById(R.id.dialog_text_message);
        return t == null ? null : t.getText().toString();
    }

    private static void clickDialogButton(int id) {
        // Idling first lets a dialog posted from a callback appear. Idling after runs the work the
        // button's handler posts.
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void logInWithPassword() throws Exception {
        // An empty password is refused locally: the toast is already there and nothing is started.
        UserLoginActivity empty = typeLogin(PHONE, "");
        assertEquals("请输入密码", toast());
        assertNull(next(empty));

        final UserLoginActivity wrong = typeLogin(PHONE, "654321");
        waitFor(() -> "密码错误，请重新输入".equals(toast()));
        assertEquals("密码错误，请重新输入", toast());
        assertNull(next(wrong));

        final UserLoginActivity right = typeLogin(PHONE, "123456");
        // Success starts MainActivity, finishes the login screen, and stores the user id, the
        // encoded password and the nickname.
        waitFor(() -> next(right) != null);
        assertEquals(MainActivity.class.getName(), next(right).getComponent().getClassName());
        assertTrue(right.isFinishing());
        assertEquals(10001, config().getLong("hrvv.prefs.userid"));
        assertEquals(StringUtils.encodeKey("123456"), config().getString("hrvv.prefs.password"));
        assertEquals("张伟", config().getString("hrvv.prefs.nikename"));
    }

    @Test
    public void autoLoginWithStoredUser() throws Exception {
        // The saved phone differs from PHONE, so the user id and nickname asserted below come from
        // the server, not from storeUser.
        storeUser("13900139000", "abc12345");
        final UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        waitFor(() -> next(login) != null);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals(10002, config().getLong("hrvv.prefs.userid"));
        assertEquals("李娜", config().getString("hrvv.prefs.nikename"));
    }

    @Test
    public void pushChecksLoginAndForcesReloginAfterPasswordChange() throws Exception {
        storeUser(PHONE, "123456");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service is only created; its message callback is invoked by hand below with raw
        // payload bytes.
        GeTuiIntentService push = Robolectric.buildService(GeTuiIntentService.class).create().get();
        // custom_content holds a notice push for company 1001 as an escaped JSON string.
        byte[] payload = ("{\"title\":\"通知\",\"description\":\"新公告\",\"custom_content\":"
                + "\"{\\\"type\\\":\\\"notice\\\",\\\"id\\\":\\\"101\\\",\\\"companyId\\\":\\\"1001\\\"}\"}")
                .getBytes(Charset.forName("UTF-8"));
        // MainActivity's own start-up intents are cleared, so next(main) sees only intents caused
        // by the push.
        shadowOf(main).clearNextStartedActivities();

        push.onReceiveMessageData(push, new GTTransmitMessage(payload));
        waitFor(() -> "张伟".equals(config().getString("hrvv.prefs.nikename")));
        assertEquals("张伟", config().getString("hrvv.prefs.nikename"));
        // With a valid stored password, the push triggers a login check that refreshes the
        // nickname and starts nothing.
        assertNull(next(main));

        ArrayList<NameValuePair> change = new ArrayList<NameValuePair>();
        change.add(new BasicNameValuePair("cellphone", PHONE));
        change.add(new BasicNameValuePair("pwd", StringUtils.encodeKey("123456")));
        change.add(new BasicNameValuePair("pwdNew", StringUtils.encodeKey("654321")));
        // The password is changed outside the app, so the stored encoded password no longer
        // matches the server.
        NetHelper.post("another phone", "http://server.example:7070/V0102/DoChangePwd/2J.do", change);

        push.onReceiveMessageData(push, new GTTransmitMessage(payload));
        waitFor(() -> next(main) != null);
        // The same push now starts UserLoginActivity with mustLogin set and finishes the main
        // screen.
        Intent relogin = shadowOf(main).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), relogin.getComponent().getClassName());
        assertTrue(relogin.getBooleanExtra("mustLogin", false));
        assertTrue(main.isFinishing());

        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, relogin).setup().get();
        ShadowLooper.idleMainLooper();
        // With mustLogin, the login screen does not log in on its own but pre-fills the account.
        assertNull(next(login));
        assertEquals(PHONE, ((TextView) login.findViewById(R.id.activity_user_login_input_account)).getText().toString());
        // The old password is refused with the account-changed toast, and nothing starts.
        typeLogin(login, PHONE, "123456");
        expectToast("账号信息已变更，请重新登录");
        assertNull(next(login));
    }

    @Test
    public void formValuesArriveAsSent() throws Exception {
        ArrayList<NameValuePair> change = new ArrayList<NameValuePair>();
        change.add(new BasicNameValuePair("cellphone", PHONE));
        change.add(new BasicNameValuePair("pwd", StringUtils.encodeKey("123456")));
        // pwdNew contains characters that form encoding reserves; the stored record must hold them
        // unchanged.
        change.add(new BasicNameValuePair("pwdNew", "a+b&c=d%"));
        NetHelper.post("reserved characters", "http://server.example:7070/V0102/DoChangePwd/2J.do", change);
        assertEquals("a+b&c=d%", record("users", "cellphone", PHONE).get("pwd").getAsString());
    }

    @Test
    public void unknownAccountOffersCustomerService() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // A fresh login screen first shows a tip dialog, which is answered with its left button
        // before typing.
        waitFor(() -> message() != null);
        assertTrue(message().contains("通讯录支持按姓名搜索"));
        clickDialogButton(R.id.dialog_button_left);
        typeLogin(login, "13100000000", "123456");
        // An unregistered number gets a dialog offering customer service. Its right button starts
        // ACTION_DIAL with a tel URI for the number shown.
        expect("该账号尚未开通，请联系客服 400-820-6688", LoginJobsTest::message);
        clickDialogButton(R.id.dialog_button_right);
        Intent dial = next(login);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-820-6688", dial.getDataString());
    }

    @Test
    public void registerThenLogIn() throws Exception {
        String phone = "13600136000";
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.activity_user_login_textView_register).performClick();
        // The register intent is kept, because receiveResult later matches the result to it.
        Intent open = shadowOf(login).getNextStartedActivity();
        final UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class, open).setup().get();
        type(register, R.id.et_register_phoneNum, phone);
        register.findViewById(R.id.btn_register_getCheckCode).performClick();
        waitFor(() -> "验证码已发送，请注意查收".equals(toast()));
        // StubServer.lastCode gives the code the server issued for this phone.
        type(register, R.id.et_register_CheckCode, StubServer.lastCode(phone));
        type(register, R.id.et_register_password, "pass1234");
        type(register, R.id.et_register_passwordConfirm, "pass1234");
        register.findViewById(R.id.btn_register_commint).performClick();
        waitFor(() -> register.isFinishing());
        assertEquals("注册成功", toast());
        Intent fanList = shadowOf(register).getNextStartedActivity();
        assertEquals(FanListActivity.class.getName(), fanList.getComponent().getClassName());
        // Registration finishes with result code 1111 and starts the company follow list.
        assertEquals(1111, shadowOf(register).getResultCode());
        ActivityController<FanListActivity> fans = Robolectric.buildActivity(FanListActivity.class, fanList).setup();
        fans.windowFocusChanged(true);
        // The new user follows no company yet, so the empty text shows once the list has focus.
        expect(View.VISIBLE, () -> fans.get().findViewById(R.id.TextView_conjunctionCompany_nothing).getVisibility());
        fans.get().findViewById(R.id.Button_conjunctionCompany_commint).performClick();
        expectToast("关注成功");
        assertEquals(MainActivity.class.getName(), next(fans.get()).getComponent().getClassName());
        // Feeding the 1111 result back to the login screen finishes it.
        shadowOf(login).receiveResult(open, 1111, null);
        assertTrue(login.isFinishing());

        shadowOf(register).clearNextStartedActivities();
        // A new login screen logs in on its own as the newly registered user 10004, so
        // registration left a usable session.
        final UserLoginActivity restart = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        waitFor(() -> next(restart) != null);
        assertEquals(MainActivity.class.getName(), next(restart).getComponent().getClassName());
        assertEquals(10004, config().getLong("hrvv.prefs.userid"));
    }

    @Test
    public void logOutFromMineTab() throws Exception {
        storeUser(PHONE, "123456");
        // Set beforehand so the test can show that logout clears it.
        config().setBoolean("hrvv.prefs.login.click", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.activity_main_button_me).performClick();
        main.findViewById(R.id.view_user_new_button_logout).performClick();
        // The right dialog button confirms the logout.
        clickDialogButton(R.id.dialog_button_right);
        Intent back = next(main);
        assertEquals(UserLoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logout clears the stored username, password and login-click flag, and returns to the
        // login screen.
        assertNull(config().getString("hrvv.prefs.username"));
        assertNull(config().getString("hrvv.prefs.password"));
        assertFalse(config().getBoolean("hrvv.prefs.login.click"));

        shadowOf(main).clearNextStartedActivities();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, back).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(next(login));
        // With nothing stored, the login screen starts nothing and leaves the account field empty.
        assertEquals("", ((TextView) login.findViewById(R.id.activity_user_login_input_account)).getText().toString());
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        storeUser(PHONE, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same key-down event is sent twice: the first only shows the exit toast, and the
        // second kills this process.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", toast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        main.dispatchKeyEvent(back);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void loginInputRules() throws Exception {
        typeLogin("", "123456");
        assertEquals("请输入账号", toast());
        // Five and 21 characters give the same local toast. Twenty characters pass the local check
        // and are refused by the server instead.
        for (String bad : new String[] {"12345", "123456789012345678901"}) {
            UserLoginActivity login = typeLogin(PHONE, bad);
            assertEquals("密码不能少于6位", toast());
            assertNull(next(login));
        }
        typeLogin(PHONE, "12345678901234567890");
        waitFor(() -> "密码错误，请重新输入".equals(toast()));
        assertEquals("密码错误，请重新输入", toast());
        // With the server stopped, a well-formed login gets the network-error toast and starts
        // nothing.
        StubServer.stop();
        UserLoginActivity offline = typeLogin(PHONE, "123456");
        waitFor(() -> "网络错误，请稍后再试".equals(toast()));
        assertEquals("网络错误，请稍后再试", toast());
        assertNull(next(offline));
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        // Null when the field has no error set.
        return e == null ? null : e.toString();
    }

    @Test
    public void registerInputRules() throws Exception {
        final UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        // A ten-digit number is refused locally with an error on the phone field.
        type(register, R.id.et_register_phoneNum, "1380013800");
        register.findViewById(R.id.btn_register_getCheckCode).performClick();
        assertEquals("请输入正确的手机号码", error(register, R.id.et_register_phoneNum));

        type(register, R.id.et_register_phoneNum, PHONE);
        // An already registered number is refused by the server; the error lands on the phone
        // field and the code button is enabled again.
        register.findViewById(R.id.btn_register_getCheckCode).performClick();
        waitFor(() -> "该手机号已注册".equals(toast()));
        assertEquals("该手机号已注册", error(register, R.id.et_register_phoneNum));
        assertTrue(register.findViewById(R.id.btn_register_getCheckCode).isEnabled());

        String phone = "13600136000";
        type(register, R.id.et_register_phoneNum, phone);
        register.findViewById(R.id.btn_register_getCheckCode).performClick();
        waitFor(() -> "验证码已发送，请注意查收".equals(toast()));
        String code = StubServer.lastCode(phone);
        // A five-character password is typed before any code, so the first submit fails on the
        // code field.
        type(register, R.id.et_register_password, "12345");
        register.findViewById(R.id.btn_register_commint).performClick();
        assertEquals("请输入正确的验证码", error(register, R.id.et_register_CheckCode));
        // Any code other than the issued one will do; 000000 is used unless it happens to be the
        // issued code.
        type(register, R.id.et_register_CheckCode, code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.btn_register_commint).performClick();
        // With a code present, the next local check is password length.
        assertEquals("密码长度为6到20位", error(register, R.id.et_register_password));
        type(register, R.id.et_register_password, "pass1234");
        type(register, R.id.et_register_passwordConfirm, "pass4321");
        register.findViewById(R.id.btn_register_commint).performClick();
        assertEquals("两次输入的密码不一致", error(register, R.id.et_register_passwordConfirm));
        type(register, R.id.et_register_passwordConfirm, "pass1234");
        register.findViewById(R.id.btn_register_commint).performClick();
        // Once every local check passes, the server rejects the wrong code. The register screen
        // stays open and no user record for the phone exists.
        waitFor(() -> "验证码错误".equals(toast()));
        assertEquals("验证码错误", toast());
        assertFalse(register.isFinishing());
        assertFalse(StubServer.records("users").contains(phone));
    }
}
