/*
 * Runs the account flow through UserApi and AccountManager against the test backend. A new number
 * gets a code and registers with it, then logs in, and the returned token is stored. The profile
 * is then fetched and the name changed. Other tests check that a user-only request fails with the
 * token message before login and again after logout. They also check that replies lacking a
 * message or login data become fixed failure texts. Every test starts logged out.
 */
package com.ralvalor.android.app.ridejoy.util.net.user;

import static com.ralvalor.android.app.ridejoy.AppDriver.ANSWER;
import static com.ralvalor.android.app.ridejoy.AppDriver.call;
import static com.ralvalor.android.app.ridejoy.AppDriver.failureOf;
import static com.ralvalor.android.app.ridejoy.AppDriver.newPhone;
import static com.ralvalor.android.app.ridejoy.AppDriver.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import backend.TestBackend;

import com.ralvalor.android.app.ridejoy.AppTestRunner;
import com.ralvalor.android.app.ridejoy.user.User;
import com.ralvalor.android.app.ridejoy.util.AccountManager;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The account as the screens run it through UserApi and AccountManager. */
@RunWith(AppTestRunner.class)
public class UserApiTest {
    /**
     * Success callback for calls that report success without a value, so the test gets the string
     * "done" to assert on.
     */
    private static final Function0<Unit> DONE = () -> ANSWER.invoke("done");

    /** Fetches the profile as the login screen does, and returns the user AccountManager then holds. */
    private static User profile() {
        AccountManager.instance.fetchUserInfo(RuntimeEnvironment.getApplication());
        // Polls until AccountManager no longer reports a login in progress, and only then reads
        // the user it holds.
        runUntil(() -> !AccountManager.instance.isLoggingIn());
        return AccountManager.instance.getUser();
    }

    /** Registers a new number with the code the SMS stand-in sent and logs in as the login screen does. */
    private static String logInAsNewUser() {
        String phone = newPhone();
        // The success value of sendAuthCode is expected to be the empty string. The code itself is
        // read back afterwards through the backend's lastCode.
        assertEquals("", call(() -> UserApi.INSTANCE.sendAuthCode(phone, ANSWER, ANSWER)));
        assertEquals("done", call(() -> UserApi.INSTANCE.register(phone, TestBackend.SERVER.lastCode(phone), "secret1", DONE, ANSWER)));
        // The value passed to login's success callback is the token; storing it in AccountManager
        // is what lets the later user-only calls succeed.
        AccountManager.instance.setToken((String) call(() -> UserApi.INSTANCE.login(phone, "secret1", ANSWER, ANSWER)));
        return phone;
    }

    @Before
    public void logOut() {
        AccountManager.instance.logout();
    }

    @Test
    public void aNewUserRegistersLogsInAndChangesTheName() throws Exception {
        String phone = logInAsNewUser();
        User user = profile();
        assertEquals(phone, user.getPhoneNumber());
        // Guards the final check, so that a matching name can only come from modifyName.
        assertNotEquals("晚风", user.getName());
        assertEquals("done", call(() -> UserApi.INSTANCE.modifyName("晚风", DONE, ANSWER)));
        assertEquals("晚风", profile().getName());
    }

    @Test
    public void theTokenGoesOnlyWithALogin() throws Exception {
        assertEquals("token无效，请重新登录", failureOf(() -> RideJoyApi.INSTANCE.getCommentList(1, 20, ANSWER, ANSWER)));
        logInAsNewUser();
        assertTrue(call(() -> RideJoyApi.INSTANCE.getCommentList(1, 20, ANSWER, ANSWER)) instanceof List);
        AccountManager.instance.logout();
        assertEquals("token无效，请重新登录", failureOf(() -> RideJoyApi.INSTANCE.getCommentList(1, 20, ANSWER, ANSWER)));
    }

    @Test
    public void replyStringsWithoutMessageOrLoginDataFail() throws Exception {
        assertEquals("未知错误", failureOf(() -> new AuthCodeResponse(ANSWER, ANSWER).invoke("{\"success\":false}")));
        // The test expects LoginResponse to treat a successful reply whose data is an empty string
        // as a failure.
        assertEquals("无法获取用户数据", failureOf(() -> new LoginResponse(ANSWER, ANSWER).invoke("{\"success\":true,\"data\":\"\"}")));
    }
}
