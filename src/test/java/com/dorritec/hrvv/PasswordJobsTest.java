/*
 * Robolectric tests for three kinds of account change: password recovery from the login screen (by
 * phone code, by mail, by security questions), the in-app password change, and the login phone
 * change. Each test runs against the stub server and checks the outcome by logging in again
 * through the real login screen. Every test starts signed out because of the @Before method; tests
 * that need a session call signedIn() first. recover() reaches a screen through the login link and
 * the recovery menu, and fromMine() reaches one through MainActivity's "me" tab. Both helpers
 * build the screen from the intent the app started, so any extras it set are kept.
 */
package com.dorritec.hrvv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorritec.hrvv.activities.ChangePasswordActivity;
import com.dorritec.hrvv.activities.ChangePhoneActivity;
import com.dorritec.hrvv.activities.LookForPasswordActivity;
import com.dorritec.hrvv.activities.LookForPasswordByEmailActivity;
import com.dorritec.hrvv.activities.LookForPasswordByPhoneActivity;
import com.dorritec.hrvv.activities.LookForPasswordByQSActivity;
import com.dorritec.hrvv.activities.MainActivity;
import com.dorritec.hrvv.activities.UserLoginActivity;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Password recovery (phone, mail, security questions), password change and login phone change. */
public class PasswordJobsTest extends ServerTestBase {

    /**
     * Recovery menu from the latest recover() call, kept so a test can send a child's result back
     * to it.
     */
    private LookForPasswordActivity menu;
    /**
     * Built by the first fromMine call in a test and reused by later calls, which then skip the
     * tab click and the dot wait. JUnit creates a new instance for each test, so this starts null
     * every time.
     */
    private MainActivity main;
    /**
     * The intent the menu started for a result; receiveResult routes a result back only when given
     * this same intent.
     */
    private Intent menuRequest;

    /**
     * Clears the stored username, password and phone and turns off the boolean setting keyed
     * "10001". This way no test starts with a session left by another test.
     */
    @Before
    public void signedOut() {
        ConfigurationManager c = ConfigurationManager.instance();
        for (String k : new String[]{"hrvv.prefs.username", "hrvv.prefs.password", "hrvv.prefs.phone"}) {
            c.setString(k, null);
        }
        c.setBoolean("10001", false);
    }

    /**
     * Seeds a logged-in session without going through the UI. The password is stored in
     * StringUtils.encodeKey form, which is the same form the password-change tests compare the
     * stored value against afterwards.
     */
    private void signedIn() {
        ConfigurationManager c = ConfigurationManager.instance();
        c.setString("hrvv.prefs.username", "13800138000");
        c.setString("hrvv.prefs.phone", "13800138000");
        c.setString("hrvv.prefs.password", StringUtils.encodeKey("123456"));
        c.setLong("hrvv.prefs.userid", 10001);
        c.setLong("hrvv.prefs.companyid", 1001);
    }

    /**
     * Converts the field's error to a String, or returns null when no error is set, so it can be
     * compared directly with resource strings.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * String.valueOf yields "null" for a missing hint instead of throwing, so the hint assertion
     * fails with a readable value.
     */
    private static String hint(Activity a, int id) {
        return String.valueOf(((EditText) a.findViewById(id)).getHint());
    }

    /**
     * Returns a code that differs from the last one the stub sent to that address. If the last
     * code was "000000" it returns "111111"; for any other code it returns "000000".
     */
    private static String wrongCode(String to) {
        return "000000".equals(StubServer.lastCode(to)) ? "111111" : "000000";
    }

    /**
     * Takes the next recorded started-activity intent, or null if there is none. It then clears
     * the rest, so a later call only sees activities started after this point.
     */
    private static Intent lastStarted(Activity a) {
        Intent last = shadowOf(a).getNextStartedActivity();
        shadowOf(a).clearNextStartedActivities();
        return last;
    }

    /**
     * Resetting ShadowToast first means the wait is satisfied only by a toast raised after this
     * click, not by one left over from an earlier step.
     */
    private void clickAndWaitForToast(Activity a, int id) throws Exception {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitFor(() -> toast() != null);
    }

    /** The login screen's "forgot password" link, then one item of the recovery menu. */
    private <T extends Activity> T recover(int item, Class<T> screen) {
        // Builds a fresh login screen on each call, so recover() can be called several times
        // within one test.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.activity_user_login_textView_forgetPwd).performClick();
        menu = Robolectric.buildActivity(LookForPasswordActivity.class, lastStarted(login)).setup().get();
        menu.findViewById(item).performClick();
        // Menu items are opened for a result; this request is stored so a test can later deliver
        // the child's result code back to the menu.
        menuRequest = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), menuRequest.getComponent().getClassName());
        // Building from the menu's own intent keeps whatever extras the menu passed to the screen.
        return Robolectric.buildActivity(screen, menuRequest).setup().get();
    }

    /** Logs in on the login screen as the user does; returns the screen it opens (null if it stays). */
    private String logIn(Intent intent, String phone, String password) throws Exception {
        // A null intent means a plain login screen with mustLogin set. changeLoginPhone passes the
        // intent the phone screen started instead.
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class).putExtra("mustLogin", true);
        }
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
        // Drops anything the screen started during setup, so lastStarted only sees what the login
        // button starts.
        shadowOf(login).clearNextStartedActivities();
        // When phone is null, the account field keeps whatever the intent prefilled.
        if (phone != null) {
            type(login, R.id.activity_user_login_input_account, phone);
        }
        type(login, R.id.activity_user_login_input_password, password);
        // Waiting for a toast means the method returns only after the server has answered, whether
        // the login succeeded or failed. If nothing was started, the method returns null.
        clickAndWaitForToast(login, R.id.activity_user_login_button_login);
        Intent next = lastStarted(login);
        return next == null ? null : next.getComponent().getClassName();
    }

    /** MainActivity's "me" tab (once its own question request is answered); an entry opens a screen for a result. */
    private <T extends Activity> T fromMine(int entry, Class<T> screen) throws Exception {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.activity_main_button_me).performClick();
            // The dot becoming visible marks the point where the tab's own request has been
            // answered; the entries are clicked only after that.
            waitFor(() -> main.findViewById(R.id.view_user_new_image_dot).isShown());
        }
        // Clears intents left by earlier entries, so the assertion below reads the one started by
        // this click.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(entry).performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next.intent).setup().get();
    }

    /**
     * 1111 is the result code that makes the recovery menu close; resetPasswordByPhoneCode shows
     * this after receiving it.
     */
    private void finishedWith1111(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(1111, shadowOf(a).getResultCode());
    }

    /**
     * Returns after any toast, so callers can assert either the "code sent" message or a refusal
     * such as an unregistered phone.
     */
    private LookForPasswordByPhoneActivity phoneCodeSent(String phone) throws Exception {
        LookForPasswordByPhoneActivity a = recover(R.id.forgetPwd_layout_itemPhone, LookForPasswordByPhoneActivity.class);
        type(a, R.id.et_lookfor_phoneNum, phone);
        clickAndWaitForToast(a, R.id.btn_lookfor_getCheckCode);
        return a;
    }

    @Test
    public void resetPasswordByPhoneCode() throws Exception {
        LookForPasswordByPhoneActivity a = phoneCodeSent("13900139000");
        assertEquals(a.getString(R.string.register_msg_sendTips), toast());
        // Uses the code the stub recorded for this phone, which takes the place of reading it from
        // the text message.
        type(a, R.id.et_lookfor_CheckCode, StubServer.lastCode("13900139000"));
        type(a, R.id.et_lookfor_password, "newpass99");
        type(a, R.id.et_lookfor_passwordConfirm, "newpass99");
        clickAndWaitForToast(a, R.id.btn_lookfor_commint);
        assertEquals(a.getString(R.string.forgetPwd_pwd_change_success), toast());
        finishedWith1111(a);
        // Robolectric does not pass a child's result to its parent automatically, so the result is
        // handed to the menu by hand, with the same request intent it used.
        shadowOf(menu).receiveResult(menuRequest, 1111, null);
        assertTrue(menu.isFinishing());
        // Reaching MainActivity with the new password proves the server stored it, not only that
        // the screen reported success.
        assertEquals(MainActivity.class.getName(), logIn(null, "13900139000", "newpass99"));
    }

    @Test
    public void resetPasswordByMail() throws Exception {
        LookForPasswordByEmailActivity a = recover(R.id.forgetPwd_layout_itemEmail, LookForPasswordByEmailActivity.class);
        type(a, R.id.lookforEmail_editeText_email, "lina@example.com");
        clickAndWaitForToast(a, R.id.btn_lookfor_getCheckCode);
        assertEquals(a.getString(R.string.forgetPwd_pwd_change_email_success), toast());
        // Only the length of the mailed code is checked: it must be six characters.
        assertEquals(6, StubServer.lastCode("lina@example.com").length());
        // After sending the mail, the screen returns to the login screen and finishes; it does not
        // ask for a code here.
        assertEquals(UserLoginActivity.class.getName(), lastStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void resetPasswordBySecurityQuestions() throws Exception {
        LookForPasswordByQSActivity a = recover(R.id.forgetPwd_layout_itemQS, LookForPasswordByQSActivity.class);
        type(a, R.id.lookforQS_editText_userName, "13800138000");
        a.findViewById(R.id.lookforQS_button_next).performClick();
        final TextView q1 = (TextView) a.findViewById(R.id.lookforQS_textView_q1);
        // The questions arrive asynchronously, so the test waits until the first question's text
        // is non-empty before reading either question.
        waitFor(() -> q1.getText().length() > 0);
        assertEquals("您母亲的姓名是？", q1.getText().toString());
        assertEquals("您就读的小学名称是？", ((TextView) a.findViewById(R.id.lookforQS_textView_q2)).getText().toString());
        type(a, R.id.lookforQS_editText_a1, "王秀英");
        type(a, R.id.lookforQS_editText_a2, "鼓楼小学");
        a.findViewById(R.id.lookforQS_button_commit).performClick();
        // There is no wait before this check: the new-password fields are already visible once the
        // commit click returns.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lookfoQS_layout_newPwdContaier).getVisibility());
        type(a, R.id.lookforQS_editText_newPwd, "qs654321");
        type(a, R.id.lookforQS_editText_pwdConfirm, "qs654321");
        clickAndWaitForToast(a, R.id.lookforQS_button_pwdCommit);
        assertEquals(a.getString(R.string.forgetPwd_pwd_change_success), toast());
        finishedWith1111(a);
        assertEquals(MainActivity.class.getName(), logIn(null, "13800138000", "qs654321"));
    }

    @Test
    public void changePassword() throws Exception {
        signedIn();
        ChangePasswordActivity a = fromMine(R.id.view_user_new_layout_password, ChangePasswordActivity.class);
        type(a, R.id.activity_change_password_input_old_password, "123456");
        type(a, R.id.activity_change_password_input_new_password, "changed88");
        type(a, R.id.activity_change_password_input_retry_password, "changed88");
        clickAndWaitForToast(a, R.id.activity_change_password_button_change);
        assertEquals(a.getString(R.string.change_password_change_success), toast());
        finishedWith1111(a);
        // Besides the server change, the locally stored encoded password is replaced, so a later
        // automatic login would use the new one.
        assertEquals(StringUtils.encodeKey("changed88"), ConfigurationManager.instance().getString("hrvv.prefs.password"));
        assertEquals(MainActivity.class.getName(), logIn(null, "13800138000", "changed88"));
    }

    @Test
    public void changeLoginPhone() throws Exception {
        signedIn();
        ChangePhoneActivity a = fromMine(R.id.view_user_new_layout_cellphone, ChangePhoneActivity.class);
        type(a, R.id.et_register_phoneNum, "13600136000");
        clickAndWaitForToast(a, R.id.btn_register_getCheckCode);
        assertEquals("短信已发送", toast());
        type(a, R.id.et_register_CheckCode, StubServer.lastCode("13600136000"));
        clickAndWaitForToast(a, R.id.btn_register_commint);
        assertEquals("修改成功", toast());
        finishedWith1111(a);
        Intent relogin = lastStarted(a);
        // The phone screen starts the login screen with comeChangePhoneTo set; this intent is used
        // both to inspect the form and to log in.
        assertTrue(relogin.getBooleanExtra("comeChangePhoneTo", false));
        // The login screen offers the new phone and waits for the password instead of logging in by itself.
        UserLoginActivity shown = Robolectric.buildActivity(UserLoginActivity.class, relogin).setup().get();
        assertEquals("13600136000", ((EditText) shown.findViewById(R.id.activity_user_login_input_account)).getText().toString());
        assertEquals("", ((EditText) shown.findViewById(R.id.activity_user_login_input_password)).getText().toString());
        // Passing phone as null keeps the prefilled new phone. Logging in with it and the
        // unchanged password shows that the account now answers to the new number.
        assertEquals(MainActivity.class.getName(), logIn(relogin, null, "123456"));
    }

    @Test
    public void recoveryTellsWhatIsWrong() throws Exception {
        LookForPasswordByPhoneActivity unknown = phoneCodeSent("13100000000");
        assertEquals("该手机号尚未注册", toast());
        // After an unregistered phone is refused, the code button stays enabled, so the user can
        // correct the number and try again.
        assertTrue(unknown.findViewById(R.id.btn_lookfor_getCheckCode).isEnabled());

        LookForPasswordByPhoneActivity a = phoneCodeSent("13900139000");
        assertEquals("6到20位新密码", hint(a, R.id.et_lookfor_password));
        type(a, R.id.et_lookfor_password, "newpass99");
        type(a, R.id.et_lookfor_passwordConfirm, "newpass98");
        // Two faults at once: the confirmation differs and the code is wrong. The mismatch is
        // caught on the field before any request is made, which is why this click has no toast
        // wait.
        type(a, R.id.et_lookfor_CheckCode, wrongCode("13900139000"));
        a.findViewById(R.id.btn_lookfor_commint).performClick();
        assertEquals(a.getString(R.string.register_error_tips_differPsw), error(a, R.id.et_lookfor_passwordConfirm));
        type(a, R.id.et_lookfor_passwordConfirm, "newpass99");
        // With the confirmation fixed, the request is sent and the server rejects the code. The
        // screen stays open and the password is unchanged, so the login attempt below starts
        // nothing and returns null.
        clickAndWaitForToast(a, R.id.btn_lookfor_commint);
        assertEquals("验证码错误", toast());
        assertFalse(a.isFinishing());
        assertEquals(null, logIn(null, "13900139000", "newpass99"));

        LookForPasswordByQSActivity qs = recover(R.id.forgetPwd_layout_itemQS, LookForPasswordByQSActivity.class);
        type(qs, R.id.lookforQS_editText_userName, "13700137000");
        // An account with no security questions is refused with a toast, and the same screen is
        // reused for an account that has them.
        clickAndWaitForToast(qs, R.id.lookforQS_button_next);
        assertEquals("该账号未设置密保问题", toast());
        type(qs, R.id.lookforQS_editText_userName, "13800138000");
        qs.findViewById(R.id.lookforQS_button_next).performClick();
        final TextView q1 = (TextView) qs.findViewById(R.id.lookforQS_textView_q1);
        waitFor(() -> q1.getText().length() > 0);
        type(qs, R.id.lookforQS_editText_a1, "王秀英");
        type(qs, R.id.lookforQS_editText_a2, "南京小学");
        // A wrong second answer puts the error on that field and keeps the new-password container
        // hidden, so no new password can be entered.
        qs.findViewById(R.id.lookforQS_button_commit).performClick();
        assertEquals(qs.getString(R.string.forgetPwd_answer_error), error(qs, R.id.lookforQS_editText_a2));
        assertEquals(View.GONE, qs.findViewById(R.id.lookfoQS_layout_newPwdContaier).getVisibility());
        assertEquals("6到20位新密码", hint(qs, R.id.lookforQS_editText_newPwd));

        LookForPasswordByEmailActivity mail = recover(R.id.forgetPwd_layout_itemEmail, LookForPasswordByEmailActivity.class);
        type(mail, R.id.lookforEmail_editeText_email, "nobody@example.com");
        clickAndWaitForToast(mail, R.id.btn_lookfor_getCheckCode);
        // An unknown mail address is reported on the field itself, not in a toast, and the screen
        // stays open.
        assertEquals("该邮箱未绑定任何账号", error(mail, R.id.lookforEmail_editeText_email));
        assertFalse(mail.isFinishing());
    }

    @Test
    public void accountChangesTellWhatIsWrong() throws Exception {
        signedIn();
        ChangePasswordActivity a = fromMine(R.id.view_user_new_layout_password, ChangePasswordActivity.class);
        assertEquals("6到20位新密码", hint(a, R.id.activity_change_password_input_new_password));
        type(a, R.id.activity_change_password_input_old_password, "123456");
        type(a, R.id.activity_change_password_input_new_password, "12345");
        type(a, R.id.activity_change_password_input_retry_password, "12345");
        // A five-character password is refused on the field before any request; the next click
        // likewise catches a mismatched retry locally.
        a.findViewById(R.id.activity_change_password_button_change).performClick();
        assertEquals("密码长度为6到20位", error(a, R.id.activity_change_password_input_new_password));
        type(a, R.id.activity_change_password_input_new_password, "changed88");
        type(a, R.id.activity_change_password_input_retry_password, "changed89");
        a.findViewById(R.id.activity_change_password_button_change).performClick();
        assertEquals(a.getString(R.string.register_error_tips_differPsw), error(a, R.id.activity_change_password_input_retry_password));
        type(a, R.id.activity_change_password_input_old_password, "654321");
        type(a, R.id.activity_change_password_input_retry_password, "changed88");
        // Only a wrong old password reaches the server; the refusal leaves the stored encoded
        // password at its seeded value.
        clickAndWaitForToast(a, R.id.activity_change_password_button_change);
        assertEquals("原密码错误", toast());
        assertEquals(StringUtils.encodeKey("123456"), ConfigurationManager.instance().getString("hrvv.prefs.password"));

        // This fromMine call reuses the MainActivity built above.
        ChangePhoneActivity p = fromMine(R.id.view_user_new_layout_cellphone, ChangePhoneActivity.class);
        type(p, R.id.et_register_phoneNum, "13900139000");
        clickAndWaitForToast(p, R.id.btn_register_getCheckCode);
        // The number used by the phone-recovery tests belongs to another account, so it cannot be
        // taken over.
        assertEquals("该手机号已被其他账号使用", toast());
        type(p, R.id.et_register_phoneNum, "13600136000");
        clickAndWaitForToast(p, R.id.btn_register_getCheckCode);
        type(p, R.id.et_register_CheckCode, wrongCode("13600136000"));
        clickAndWaitForToast(p, R.id.btn_register_commint);
        assertEquals("验证码错误", toast());
        assertFalse(p.isFinishing());
        // After the refused password and phone changes, the original phone and password still log
        // in.
        assertEquals(MainActivity.class.getName(), logIn(null, "13800138000", "123456"));
    }
}
