/*
 * Logs in two test users through the app's two login paths and checks the decoded replies. One
 * path posts a JSON body through the shared LocalSearchEngine and reads the result from a
 * registered SearchManagerListener. The other fills a LoginParam and passes it to
 * UserManager.login with a ContentListener. Each helper waits with waitFor until a callback fills
 * its AtomicReference, then returns the UserInfo for the tests to check codes, names and messages.
 */
package com.dorritec.hrvv;

import static org.junit.Assert.assertEquals;

import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.UserLoginSearchPerformer;
import com.dorritec.hrvv.entries.UserInfo;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.UserManager;
import com.dorritec.hrvv.param.LoginParam;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.StringUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** Logs in against the stand-in server through both of the app's request paths. */
public class LoginRequestTest extends ServerTestBase {

    private UserInfo searchLogin(String cellphone, String password) throws Exception {
        // The callback can run on another thread, so the result passes through an AtomicReference.
        // Null means no reply yet, which is the state waitFor polls on.
        final AtomicReference<Object> got = new AtomicReference<Object>();
        LocalSearchEngine.instance().registerListener(new SearchManagerListener() {
            public void onResults(SearchPerformer performer, Object result) { got.set(result); }
            public void onFinished(long token) { }
            // An error stores a string so the wait still ends. The cast on return then fails the
            // test with a ClassCastException instead of waiting forever.
            public void onErrored() { got.set("errored"); }
        });
        // The password goes through StringUtils.encodeKey before it is put into the JSON body, the
        // same encoding managerLogin puts into LoginParam.pwd.
        LocalSearchEngine.instance().performSearch(new UserLoginSearchPerformer(
                "{\"cellphone\":\"" + cellphone + "\",\"pwd\":\"" + StringUtils.encodeKey(password) + "\"}"));
        waitFor(() -> got.get() != null);
        return (UserInfo) got.get();
    }

    private UserInfo managerLogin(String cellphone, String password) throws Exception {
        final AtomicReference<UserInfo> got = new AtomicReference<UserInfo>();
        LoginParam param = new LoginParam();
        param.cellphone = cellphone;
        param.pwd = StringUtils.encodeKey(password);
        UserManager.login(param, new ContentListener<UserInfo>() {
            public void onSuccess(UserInfo result) { got.set(result); }
            public void onError(Throwable error, String content) {  }
        });
        waitFor(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void searchEngineLogin() throws Exception {
        UserInfo ok = searchLogin("13800138000", "123456");
        assertEquals(0, ok.code);
        assertEquals("张伟", ok.datas.userName);
        // The same number with another password gets code 102 and a message in info, while success
        // gives code 0.
        UserInfo wrong = searchLogin("13800138000", "654321");
        assertEquals(102, wrong.code);
        assertEquals("密码错误，请重新输入", wrong.info);
    }

    @Test
    public void userManagerLogin() throws Exception {
        UserInfo ok = managerLogin("13900139000", "abc12345");
        assertEquals(0, ok.code);
        assertEquals(10002, ok.datas.loginId);
        // A number with no account gets code 101.
        UserInfo unknown = managerLogin("13100000000", "abc12345");
        assertEquals(101, unknown.code);
    }
}
