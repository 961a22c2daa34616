/*
 * Checks account, profile and settings behaviour end to end by driving real app screens under
 * Robolectric against TestBackend.SERVER. openHome logs out, launches the app, waits for the
 * screen it starts and builds home from that intent, so every test begins logged out on home. The
 * AppDriver helpers then tap, type, wait for toasts and follow newly started activities. newUser
 * and lastCode supply fresh accounts and the codes the server sent. Tests that change credentials
 * end by showing that the old ones fail and the new ones log in.
 */
package com.ralvalor.android.app.ridejoy;

import static com.ralvalor.android.app.ridejoy.AppDriver.click;
import static com.ralvalor.android.app.ridejoy.AppDriver.clickText;
import static com.ralvalor.android.app.ridejoy.AppDriver.find;
import static com.ralvalor.android.app.ridejoy.AppDriver.launch;
import static com.ralvalor.android.app.ridejoy.AppDriver.logIn;
import static com.ralvalor.android.app.ridejoy.AppDriver.loginScreen;
import static com.ralvalor.android.app.ridejoy.AppDriver.newPhone;
import static com.ralvalor.android.app.ridejoy.AppDriver.newUser;
import static com.ralvalor.android.app.ridejoy.AppDriver.next;
import static com.ralvalor.android.app.ridejoy.AppDriver.nextIntent;
import static com.ralvalor.android.app.ridejoy.AppDriver.returnResult;
import static com.ralvalor.android.app.ridejoy.AppDriver.runFor;
import static com.ralvalor.android.app.ridejoy.AppDriver.runUntil;
import static com.ralvalor.android.app.ridejoy.AppDriver.start;
import static com.ralvalor.android.app.ridejoy.AppDriver.texts;
import static com.ralvalor.android.app.ridejoy.AppDriver.toast;
import static com.ralvalor.android.app.ridejoy.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Switch;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import backend.TestBackend;

import cn.jpush.android.api.JPushInterface;

import com.ralvalor.android.app.ridejoy.activity.base.RjHomeActivity;
import com.ralvalor.android.app.ridejoy.activity.account.RjAccountSafeActivity;
import com.ralvalor.android.app.ridejoy.activity.account.RjEditProfileActivity;
import com.ralvalor.android.app.ridejoy.activity.account.RjLoginActivity;
import com.ralvalor.android.app.ridejoy.user.User;
import com.ralvalor.android.app.ridejoy.util.AccountManager;
import com.ralvalor.android.app.ridejoy.util.prefs.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/** Issue 6: the account, the profile and the settings, through the app against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class AccountTest {
    /**
     * Kept beside home so the logout test can pause and resume home, which makes it redraw its
     * logged-out state.
     */
    private ActivityController<RjHomeActivity> homeController;
    private Activity home;

    @Before
    public void openHome() {
        // AccountManager.instance is shared across tests, so logging out first keeps an earlier
        // test's session out of this one.
        AccountManager.instance.logout();
        launch();
        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // home is built from the intent that the launched screen started, so it gets whatever
        // extras the app passes.
        homeController = Robolectric.buildActivity(RjHomeActivity.class, nextIntent()).setup();
        home = homeController.get();
    }

    /** Opens a tab of the home screen, waiting for the view it shows. */
    private void tab(int item, int shown) {
        click(home, item);
        // Waits for isShown rather than for mere presence, since the tab's view can exist before
        // it is visible.
        runUntil(() -> home.findViewById(shown) != null && home.findViewById(shown).isShown());
    }

    /** Opens the screen of a row of the mine page. */
    private Activity mine(int row) {
        // Mine rows sit on the fourth tab, so the row's own id serves as the view to wait for
        // before clicking it.
        tab(R.id.tab_bar_item4, row);
        click(home, row);
        return next();
    }

    /**
     * Every bad try must show its toast, leave the login screen open and keep the user logged out.
     */
    private void loginFails(String phone, String password, String message) {
        Activity login = loginScreen(home);
        type(login, R.id.login_account_edit_view, phone);
        type(login, R.id.login_pwd_edit_view, password);
        toast(() -> click(login, R.id.login_btn), message);
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.instance.isLoggedIn());
    }

    @Test
    public void logInChecksPhoneAndPasswordThenStoresTokenAndProfile() {
        String phone = newUser(home, "secret1");
        AccountManager.instance.logout();
        // The tries run in order. phone.substring(1) drops a digit, so eleven digits become ten
        // and the phone is malformed. 12345 is rejected as a password. secret2 is well formed but
        // wrong.
        loginFails(phone.substring(1), "secret1", "请输入正确的手机号码");
        loginFails(phone, "12345", "请输入正确的密码");
        loginFails(phone, "secret2", "用户名或密码错误");
        Activity login = loginScreen(home);
        // find takes the ImageButton in the login window, which is expected to be the password
        // visibility toggle, and one click must make the field show plain text.
        find(login.getWindow().getDecorView(), ImageButton.class).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) login.findViewById(R.id.login_pwd_edit_view)).getInputType());
        logIn(home, phone, "secret1");
        assertEquals(phone, AccountManager.instance.getUser().getPhoneNumber());
        // The in-memory token must match the copy saved under the token preference key.
        assertEquals(AccountManager.instance.getToken(), AppPreferences.getPrefs().getString("token", null));
    }

    @Test
    public void registerCountsDownTheCodeChecksItsFieldsAndLogsIn() throws Exception {
        Activity login = loginScreen(home);
        clickText(login, "注册账号");
        Activity register = next();
        String phone = newPhone();
        type(register, R.id.register_account_edit_view, phone.substring(1));
        toast(() -> click(register, R.id.register_send_auth_code_btn), "请输入正确的手机号码");
        type(register, R.id.register_account_edit_view, phone);
        toast(() -> click(register, R.id.register_send_auth_code_btn), "验证码已发送");
        TextView label = register.findViewById(R.id.register_send_auth_code_hint_label);
        // Seeing 59s proves that the countdown label has started ticking after the send.
        runUntil(() -> "59s".equals(label.getText().toString()));
        String code = TestBackend.SERVER.lastCode(phone);
        // A tap during the countdown must not send again: after 300 ms the server's last code is
        // still the same.
        click(register, R.id.register_send_auth_code_btn);
        runFor(300);
        assertEquals(code, TestBackend.SERVER.lastCode(phone));
        // Setting the private countdown field to 0 skips the rest of the wait, so the label
        // switches to the resend text on its next tick.
        ReflectionHelpers.setField(register, "countdown", 0);
        runUntil(() -> "重新发送".equals(label.getText().toString()));

        // A three-digit code is rejected first. The real code then passes, and the five-character
        // password is rejected instead.
        type(register, R.id.register_auth_code_edit_view, "123");
        toast(() -> click(register, R.id.register_btn), "请输入正确的验证码");
        type(register, R.id.register_auth_code_edit_view, code);
        type(register, R.id.register_pwd_edit_view, "12345");
        toast(() -> click(register, R.id.register_btn), "请输入正确的密码");
        EditText pwd = register.findViewById(R.id.register_pwd_edit_view);
        View toggle = find(register.getWindow().getDecorView(), ImageButton.class);
        // The toggle is checked both ways: visible text after the first click and a masked
        // password after the second.
        toggle.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        toggle.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        type(register, R.id.register_pwd_edit_view, "secret1");
        click(register, R.id.register_btn);
        runUntil(() -> register.isFinishing() && AccountManager.instance.getUser() != null);
        // Register finishes with result 102. returnResult hands it to login, which must then
        // finish with the new user logged in.
        assertEquals(102, shadowOf(register).getResultCode());
        returnResult(login, register);
        assertTrue(login.isFinishing());
        assertEquals(phone, AccountManager.instance.getUser().getPhoneNumber());
    }

    @Test
    public void forgotPasswordResetsItWithTheTextedCode() {
        String phone = newUser(home, "secret1");
        AccountManager.instance.logout();
        Activity login = loginScreen(home);
        clickText(login, "忘记密码？");
        Activity retrieve = next();
        type(retrieve, R.id.retrieve_account_edit_view, phone);
        toast(() -> click(retrieve, R.id.retrieve_send_auth_code_border), "验证码已发送");
        // The code comes from the backend, so the reset is checked end to end before the old and
        // new passwords are tried.
        type(retrieve, R.id.retrieve_auth_code_edit_view, TestBackend.SERVER.lastCode(phone));
        type(retrieve, R.id.retrieve_pwd_edit_view, "12345");
        toast(() -> clickText(retrieve, "重置密码"), "请输入正确的密码");
        type(retrieve, R.id.retrieve_pwd_edit_view, "newpass1");
        toast(() -> clickText(retrieve, "重置密码"), "密码重置成功");
        assertTrue(retrieve.isFinishing());
        loginFails(phone, "secret1", "用户名或密码错误");
        logIn(home, phone, "newpass1");
    }

    /**
     * Opens the account and security screen through the settings row of the mine tab.
     */
    private Activity accountSafe() {
        Activity setting = mine(R.id.mine_setting_row);
        clickText(setting, "账号与安全");
        return next();
    }

    @Test
    public void changePasswordChecksBothAndTheServerChecksTheOldOne() {
        String phone = newUser(home, "secret1");
        Activity safe = accountSafe();
        clickText(safe, "修改登录密码");
        Activity modify = next();
        // Each row holds the old password, the new password and the expected toast, all typed into
        // the same screen. The first two rows are malformed. The third has a well-formed but wrong
        // old password, so only the server can refuse it. The last row succeeds and closes the
        // screen.
        String[][] tries = {{"12345", "newpass1", "请输入原密码"}, {"secret1", "12345", "请输入新密码"},
                {"secret9", "newpass1", "原密码错误"}, {"secret1", "newpass1", "修改密码成功"}};
        for (String[] t : tries) {
            type(modify, R.id.origin_pwd_input_view, t[0]);
            type(modify, R.id.new_pwd_input_view, t[1]);
            toast(() -> click(modify, R.id.confirm_btn), t[2]);
        }
        assertTrue(modify.isFinishing());
        AccountManager.instance.logout();
        loginFails(phone, "secret1", "用户名或密码错误");
        logIn(home, phone, "newpass1");
    }

    /**
     * Keeps the first three digits and everything from index 7, so 12300001111 becomes
     * 123****1111.
     */
    private static String masked(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    @Test
    public void changePhoneChecksThePasswordTextsTheNewNumberAndShowsItMasked() {
        String phone = newUser(home, "secret1");
        Activity safe = accountSafe();
        // The account screen already shows the masked number before the phone screen opens.
        assertTrue(texts(safe).contains(masked(phone)));
        clickText(safe, "手机号");
        Activity number = next();
        TextView label = number.findViewById(R.id.phone_number_label);
        assertEquals(masked(phone), label.getText().toString());
        clickText(number, "更换手机号");
        // The dialog holds both steps. Step 1 checks the password, and then step2_container
        // appears for the new number and its code.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.step1_pwd_input_view)).setText("12345");
        toast(() -> dialog.findViewById(R.id.step1_confirm_btn).performClick(), "请输入密码");
        ((EditText) dialog.findViewById(R.id.step1_pwd_input_view)).setText("secret1");
        dialog.findViewById(R.id.step1_confirm_btn).performClick();
        runUntil(() -> dialog.findViewById(R.id.step2_container).isShown());
        String newPhone = newPhone();
        EditText mobile = dialog.findViewById(R.id.step2_mobile_input_view);
        TextView send = dialog.findViewById(R.id.step2_send_auth_code_btn);
        // substring(1) again gives a number one digit short, which must be rejected before the
        // full number is sent.
        mobile.setText(newPhone.substring(1));
        toast(() -> send.performClick(), "请输入正确的手机号");
        mobile.setText(newPhone);
        toast(() -> send.performClick(), "验证码已发送");
        // Unlike in register, the countdown runs in the send button's own text.
        runUntil(() -> "59秒".equals(send.getText().toString()));
        ((EditText) dialog.findViewById(R.id.step2_auth_code_input_view)).setText(TestBackend.SERVER.lastCode(newPhone));
        toast(() -> dialog.findViewById(R.id.step2_confirm_btn).performClick(), "手机号修改成功");
        assertFalse(dialog.isShowing());
        // The phone screen that is still open updates its label in place to the new masked number.
        assertEquals(masked(newPhone), label.getText().toString());
        AccountManager.instance.logout();
        // After the change the old phone no longer logs in, and the new phone works with the
        // unchanged password.
        loginFails(phone, "secret1", "用户名或密码错误");
        logIn(home, newPhone, "secret1");
    }

    @Test
    public void logOutClosesTheTokenAndShowsTheLoggedOutPages() {
        newUser(home, "secret1");
        Activity setting = mine(R.id.mine_setting_row);
        clickText(setting, "退出登录");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(setting::isFinishing);
        assertFalse(AccountManager.instance.isLoggedIn());
        assertEquals(null, AccountManager.instance.getUser());
        // The token key must be removed from preferences, not just blanked.
        assertFalse(AppPreferences.getPrefs().contains("token"));
        // Pausing and resuming home makes it refresh, so it shows the logged-out label.
        homeController.pause().resume();
        assertTrue(texts(home).contains("登录 / 注册"));
        tab(R.id.tab_bar_item3, R.id.pay_view);
        // A purchase tap while logged out must open the login screen instead.
        click(home, R.id.vip_purchase_btn);
        assertTrue(next() instanceof RjLoginActivity);
    }

    /**
     * Confirms an input dialog and waits until it closes, so the next field is edited only after
     * this one is handled.
     */
    private static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.dialog_confirm_btn).performClick();
        runUntil(() -> !dialog.isShowing());
    }

    @Test
    public void editProfileSavesEachFieldAndShowsItAfterTheNextFetch() {
        newUser(home, "secret1");
        Activity edit = mine(R.id.mine_profile_row);
        String name = AccountManager.instance.getUser().getName();
        assertTrue(texts(edit).contains(name));
        clickText(edit, "昵称");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.dialog_input_view);
        assertEquals(name, input.getText().toString());
        // The spaces around the name check trimming, since the saved and shown name has none.
        input.setText(" 山路骑手 ");
        confirm(dialog);
        clickText(edit, "性别");
        ShadowDialog.getLatestDialog().findViewById(R.id.female_btn).performClick();
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        clickText(edit, "生日");
        dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(1990, 2, 7);
        confirm(dialog);
        clickText(edit, "简介");
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input_view)).setText("周末爱爬坡");
        // The five-character intro makes the length label read 5/30.
        assertEquals("5/30", ((TextView) dialog.findViewById(R.id.dialog_content_length_label)).getText().toString());
        confirm(dialog);
        List<String> shown = Arrays.asList("山路骑手", "女", "1990-03-07", "周末爱爬坡");
        assertTrue(texts(edit).containsAll(shown));

        User before = AccountManager.instance.getUser();
        AccountManager.instance.fetchUserInfo(edit);
        // fetchUserInfo installs a new User object, so a different instance marks the fetch as
        // done.
        runUntil(() -> AccountManager.instance.getUser() != before);
        User user = AccountManager.instance.getUser();
        assertEquals("山路骑手", user.getName());
        // Choosing female is stored as gender 1.
        assertEquals(1, user.getGender());
        assertEquals(19900307, user.getBirthDate());
        assertEquals("周末爱爬坡", user.getDescription());
        // A freshly started edit screen must show the same four values, taken from the fetched
        // user.
        assertTrue(texts(start(new Intent(home, RjEditProfileActivity.class))).containsAll(shown));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarIsCroppedUploadedToQiniuRetriedAfterAFailureAndSaved() throws Exception {
        newUser(home, "secret1");
        Activity edit = mine(R.id.mine_profile_row);
        File picked = new File(edit.getCacheDir(), "picked.png");
        // The source is a 300 by 200 red picture, and the crop preview must come out 200 by 200, a
        // square the size of the shorter side.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        clickText(edit, "头像");
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(401, pick.requestCode);
        // Answers the pick request with the file's URI, as a gallery app would.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Activity crop = next();
        Bitmap cropped = ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.crop_preview_view)).getDrawable()).getBitmap();
        assertEquals(Arrays.asList(200, 200), Arrays.asList(cropped.getWidth(), cropped.getHeight()));

        String up = System.getProperty("ridejoy.qiniu.up");
        // The upload URL is pointed at an address the test expects to refuse, so the first upload
        // fails. finally restores it so that the retry and later tests reach the server.
        System.setProperty("ridejoy.qiniu.up", "http://127.0.0.1:9");
        try {
            clickText(crop, "确定");
            returnResult(edit, crop);
            runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            System.setProperty("ridejoy.qiniu.up", up);
        }
        assertEquals("上传头像失败，是否重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With the URL restored, the positive retry button must complete the upload and the save.
        toast(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(), "头像修改成功");
        runUntil(() -> AccountManager.instance.getUser().getPortraitUrl() != null);
        String url = AccountManager.instance.getUser().getPortraitUrl();
        // The saved URL must lie under the server's files path and serve an image 200 pixels wide,
        // the cropped size.
        assertTrue(url.startsWith(TestBackend.SERVER.uploadUrl() + "/files/"));
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(200, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void settingsClearTheCacheSwitchPushCheckTheVersionAndOpenTheirScreens() {
        Activity setting = mine(R.id.mine_setting_row);
        TextView cache = setting.findViewById(R.id.detail_4_label);
        // The cache size label must show text both before and after clearing.
        assertFalse(cache.getText().toString().isEmpty());
        clickText(setting, "清除缓存");
        toast(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(), "清除成功");
        assertFalse(cache.getText().toString().isEmpty());

        Switch push = setting.findViewById(R.id.switch_2);
        // Two clicks switch push one way and back. getBoolean's default is the opposite of the
        // switch, so a missing pushOn key fails the check. JPush must be stopped exactly when the
        // switch is off.
        for (int i = 0; i < 2; i++) {
            push.performClick();
            assertEquals(push.isChecked(), AppPreferences.getPrefs().getBoolean("pushOn", !push.isChecked()));
            assertEquals(!push.isChecked(), JPushInterface.isPushStopped(setting));
        }

        // Remembers the current latest dialog, so the wait below ends only on the newly shown
        // update dialog.
        Dialog homeDialog = ShadowDialog.getLatestDialog();
        clickText(setting, "检查更新");
        runUntil(() -> ShadowDialog.getLatestDialog() != homeDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("修复已知问题，优化评论体验",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_label)).getText().toString());
        clickText(setting, "关于我们");
        assertTrue(texts(next()).contains("V1.3.2"));
        clickText(setting, "账号与安全");
        assertTrue(next() instanceof RjAccountSafeActivity);
        Activity login = loginScreen(home);
        click(login, R.id.show_agreement_btn);
        Activity agreement = next();
        // The agreement page loads its HTML as data into a WebView, so the check reads the content
        // of the last loadDataWithBaseURL call.
        WebView web = find(agreement.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3 style=\"text-align:center;\">用户协议</h3>"));
    }
}
