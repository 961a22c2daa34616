package com.ralvalor.android.app.ridejoy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.TestBackend;

import com.ralvalor.android.app.ridejoy.util.AccountManager;
import com.ralvalor.android.app.ridejoy.util.ActivityTracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as the system would: starts the activities the app's own intents ask for, runs the
 * main looper (and its clock) while replies from the backend stand-in arrive, and reads what shows.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Runs the main looper, 100 ms of its clock at a time, until the condition holds (10 s at most). */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting; last toast: " + lastToast());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The text of the latest toast, or null. */
    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper for this much of its clock (replies that arrive meanwhile are handled). */
    public static void runFor(long millis) {
        long until = System.currentTimeMillis() + millis / 10;
        runUntil(() -> System.currentTimeMillis() >= until);
    }

    /**
     * The launcher activity that the manifest names, started as the system starts it. A new process
     * would track no activities: those of earlier tests are forgotten.
     */
    public static Activity launch() {
        for (Activity activity : ActivityTracker.INSTANCE.getActivities()) ActivityTracker.INSTANCE.onActivityDestroyed(activity);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the activity the intent names, as the system would. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app to ask for an activity and starts it. */
    public static Activity next() {
        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The texts the user sees on the screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePicture(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Types into the EditText with this id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the view with this id. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Hands a finished activity's result to the activity that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Logs in through the login screen the app opens, and waits for the profile. */
    public static void logIn(Activity from, String phone, String password) {
        AccountManager.instance.showLogin(from);
        Activity login = next();
        type(login, R.id.login_account_edit_view, phone);
        type(login, R.id.login_pwd_edit_view, password);
        click(login, R.id.login_btn);
        runUntil(() -> login.isFinishing() && AccountManager.instance.getUser() != null);
    }

    /** Taps the shown TextView (or button) that reads this text. */
    public static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) fail("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + texts(activity));
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Registers a new user through the login and register screens (code from the SMS stand-in); returns the phone. */
    public static String newUser(Activity from, String password) {
        String phone = "137" + (10_000_000 + ThreadLocalRandom.current().nextInt(90_000_000));
        AccountManager.instance.showLogin(from);
        Activity login = next();
        clickText(login, "注册账号");
        Activity register = next();
        type(register, R.id.register_account_edit_view, phone);
        click(register, R.id.register_send_auth_code_btn);
        runUntil(() -> "验证码已发送".equals(lastToast()));
        type(register, R.id.register_auth_code_edit_view, TestBackend.SERVER.lastCode(phone));
        type(register, R.id.register_pwd_edit_view, password);
        click(register, R.id.register_btn);
        runUntil(() -> register.isFinishing() && AccountManager.instance.getUser() != null);
        returnResult(login, register);
        return phone;
    }
}
