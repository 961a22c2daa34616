/*
 * Checks that server failures reach the screens' failure callbacks as text. The backend's own
 * message comes through for a missing article, a wrong password and an order lookup without a
 * token. A reply with success false and no message gives the parser's fixed fallback text, and a
 * path the backend does not serve gives an HTTP 404 description.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import static com.ralvalor.android.app.ridejoy.AppDriver.ANSWER;
import static com.ralvalor.android.app.ridejoy.AppDriver.failureOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvalor.android.app.ridejoy.AppTestRunner;
import com.ralvalor.android.app.ridejoy.util.AccountManager;
import com.ralvalor.android.app.ridejoy.util.http.ApiClient;
import com.ralvalor.android.app.ridejoy.util.net.user.UserApi;
import com.ralvalor.android.app.ridejoy.util.net.user.VipApi;

import org.junit.Test;
import org.junit.runner.RunWith;

/** How a failed reply reaches the screens' failure callbacks, through RideJoyApi, UserApi and VipApi. */
@RunWith(AppTestRunner.class)
public class ApiRepliesTest {
    @Test
    public void aFailedReplyCarriesTheServersMessageOrUnknownError() {
        // The test logs out first, so the order lookup goes out without a token and is expected to
        // get the token message rather than an order result.
        AccountManager.instance.logout();
        assertEquals("文章不存在", failureOf(() -> RideJoyApi.INSTANCE.getResourceById(9999, ANSWER, ANSWER)));
        assertEquals("用户名或密码错误", failureOf(() -> UserApi.INSTANCE.login("13800000001", "not-the-password", ANSWER, ANSWER)));
        assertEquals("token无效，请重新登录", failureOf(() -> VipApi.INSTANCE.fetchOrderInfo("RJ0", ANSWER, ANSWER)));
        assertEquals("未知错误", failureOf(() -> new ArticleListParser(ANSWER, ANSWER).invoke("{\"success\":false}")));
    }

    @Test
    public void aPathTheServerDoesNotServeReachesTheFailureCallback() {
        String message = failureOf(() -> ApiClient.instance.post("api/resource/noSuchPath", "{}",
                new ArticleListParser(ANSWER, ANSWER), new ArticleListErrorPassthrough(ANSWER)));
        assertTrue(message, message.contains("code=404"));
    }
}
