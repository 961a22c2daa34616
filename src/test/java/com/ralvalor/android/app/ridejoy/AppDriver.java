/*
 * Helpers that let Robolectric tests act as both the Android system and a user. They start
 * activities from the intents the app records, advance the main looper's clock in 100 ms steps
 * while the HTTP and image threads run on real time, and read or tap the views that are shown. All
 * waiting is built on runUntil, which polls a condition against a wall-clock limit; toast, next,
 * call, logIn and newUser each wrap it. The static field answer carries a direct API call's result
 * from the ANSWER callback to await, so only one such call can be awaited at a time. Several
 * helpers reach private fields by name through reflection.
 */
package com.ralvalor.android.app.ridejoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.TestBackend;

import com.bumptech.glide.Glide;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.ralvalor.android.app.ridejoy.activity.account.RjRegisterActivity;
import com.ralvalor.android.app.ridejoy.activity.account.RjRetrievePasswordActivity;
import com.ralvalor.android.app.ridejoy.util.AccountManager;
import com.ralvalor.android.app.ridejoy.util.ActivityTracker;
import com.ralvalor.android.app.ridejoy.util.http.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Drives the app as the system would: starts the activities the app's own intents ask for, runs the
 * main looper (and its clock) while replies from the backend stand-in arrive, and reads what shows.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /**
     * Ends the test's process as far as its threads go: stops the code screens' countdown timers,
     * waits until no backend reply or image is on its way and lets the main looper handle what they
     * posted, so that nothing a test started reaches the next one (AppTestRunner calls it).
     */
    public static void settle() {
        // The register and retrieve-password screens keep a Timer in a private field named timer.
        // Cancelling it stops its thread from firing into the next test.
        for (Activity activity : ActivityTracker.INSTANCE.getActivities()) {
            if (activity instanceof RjRegisterActivity || activity instanceof RjRetrievePasswordActivity) {
                Timer timer = ReflectionHelpers.getField(activity, "timer");
                if (timer != null) timer.cancel();
            }
        }
        Dispatcher dispatcher = dispatcher();
        // Quiet means OkHttp reports no running call, and every Glide pool has neither an active
        // worker nor a queued task.
        BooleanSupplier quiet = () -> dispatcher.runningCallsCount() == 0
                && imagePools().stream().allMatch(pool -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // The loop repeats because idling the looper can run callbacks that start new requests or
        // image loads, which make quiet false again. It ends only after a pass in which idling
        // leaves everything quiet.
        do {
            runUntil(quiet);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!quiet.getAsBoolean());
    }

    /** The dispatcher of the app's HTTP client, which runs every backend call. */
    private static Dispatcher dispatcher() {
        // Reads ApiClient's private static field client; every backend call goes through its
        // dispatcher.
        return ReflectionHelpers.<OkHttpClient>getStaticField(ApiClient.class, "client").dispatcher();
    }

    /** The thread pools of Glide's engine; none before the app's first image. */
    private static List<ThreadPoolExecutor> imagePools() {
        List<ThreadPoolExecutor> pools = new ArrayList<>();
        // Glide's singleton sits in a static field named glide and stays null until Glide is first
        // used. The list is then empty, and allMatch on an empty stream is true, so images count
        // as quiet.
        Glide glide = ReflectionHelpers.getStaticField(Glide.class, "glide");
        if (glide != null) {
            Object jobs = ReflectionHelpers.getField(ReflectionHelpers.getField(glide, "engine"), "engineJobFactory");
            for (String pool : new String[]{"diskCacheExecutor", "sourceExecutor", "sourceUnlimitedExecutor", "animationExecutor"}) {
                // Each named executor field holds a wrapper, and its delegate field is the
                // ThreadPoolExecutor that exposes getActiveCount and getQueue.
                pools.add(ReflectionHelpers.getField(ReflectionHelpers.getField(jobs, pool), "delegate"));
            }
        }
        return pools;
    }

    /** Does the action while no request can go out: the HTTP client's executor refuses every call. */
    public static <T> T offline(Supplier<T> action) {
        Dispatcher dispatcher = dispatcher();
        // down is shut down before it is installed, so every call the dispatcher hands it is
        // rejected and never reaches the network.
        ExecutorService up = ReflectionHelpers.getField(dispatcher, "executorService"), down = Executors.newSingleThreadExecutor();
        down.shutdown();
        ReflectionHelpers.setField(dispatcher, "executorService", down);
        // The finally puts the original executor back even when the action throws or an assertion
        // fails, so later steps and tests get a working client.
        try {
            return action.get();
        } finally {
            ReflectionHelpers.setField(dispatcher, "executorService", up);
        }
    }

    /** Runs the main looper, 100 ms of its clock at a time, until the condition holds (10 s at most). */
    public static void runUntil(BooleanSupplier condition) {
        // The limit is wall-clock time, not looper time, because the background threads being
        // waited on run on real time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // The failure message carries the last toast, which is often where the app shows an
            // error.
            if (System.currentTimeMillis() > end) fail("timed out waiting; last toast: " + lastToast());
            // Each pass moves the looper 100 ms, so delayed posts fire in time order. It then
            // sleeps 10 ms of real time so HTTP and image threads can progress.
            idle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper for exactly this much of its clock, at once. */
    public static void idle(long millis) {
        // Tasks due within the span run in time order and the clock ends exactly millis later. No
        // real time passes, so background threads are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Does the action and waits for the toast it shows. */
    public static void toast(Runnable action, String text) {
        // Resetting first means a toast with the same text from an earlier step cannot satisfy the
        // wait.
        ShadowToast.reset();
        action.run();
        runUntil(() -> text.equals(lastToast()));
    }

    /** The text of the latest toast, or null. */
    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper for this much of its clock (replies that arrive meanwhile are handled). */
    public static void runFor(long millis) {
        // Wall time is a tenth of millis because each runUntil pass sleeps about 10 ms while
        // moving the looper 100 ms. So runFor(500) allows 50 ms of real time, which is at most
        // five passes and 500 ms of looper time, and fewer if idling itself is slow. Below 10 ms,
        // until is already reached, and no pass may run at all.
        long until = System.currentTimeMillis() + millis / 10;
        runUntil(() -> System.currentTimeMillis() >= until);
    }

    /**
     * The launcher activity that the manifest names, started as the system starts it. A new process
     * would track no activities: those of earlier tests are forgotten.
     */
    public static Activity launch() {
        // Marking each tracked activity destroyed empties the tracker, so nothing from earlier
        // tests remains in it.
        for (Activity activity : ActivityTracker.INSTANCE.getActivities()) ActivityTracker.INSTANCE.onActivityDestroyed(activity);
        // The package manager answers from the manifest Robolectric loaded, so this is the
        // activity with the launcher intent filter.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the activity the intent names, as the system would. */
    public static Activity start(Intent intent) {
        try {
            // The component's class is looked up by name. An intent without a component has a null
            // getComponent here, so only explicit intents can be started.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, post-create, resume and visible, so the view tree is
            // attached and ready for clicks when this returns.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app to ask for an activity and starts it. */
    public static Activity next() {
        // peek leaves the intent queued, and nextIntent then removes it, so each recorded start is
        // handled once.
        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return start(nextIntent());
    }

    /** The intent of the next activity the app has asked for (not started), or null. */
    public static Intent nextIntent() {
        // Each call consumes one recorded intent. A second call returns the one after it, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent of the next activity the app has asked for, which must be this screen. */
    public static Intent opened(Class<?> screen) {
        Intent intent = nextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The texts the user sees on the screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static List<String> texts(View root) {
        // Empty TextViews are dropped. Buttons and EditTexts with content are included, since both
        // are TextViews.
        return shown(root).stream().filter(v -> v instanceof TextView && ((TextView) v).length() > 0)
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
    }

    /** The views the user sees under root (root too), top to bottom. */
    private static List<View> shown(View root) {
        List<View> views = new ArrayList<>();
        // isShown also checks every ancestor, so a hidden subtree is skipped whole.
        if (!root.isShown()) return views;
        views.add(root);
        // The walk is pre-order: a parent comes before its children, and children come in the
        // order the ViewGroup holds them.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) views.addAll(shown(((ViewGroup) root).getChildAt(i)));
        return views;
    }

    /** The first shown view under root (root too) that passes the test. */
    public static View find(View root, Predicate<View> test) {
        // The error lists the texts shown under root, to tell what was on screen instead.
        return shown(root).stream().filter(test).findFirst()
                .orElseThrow(() -> new AssertionError("no such view under " + root + " showing " + texts(root)));
    }

    /** The first shown view of this type under root (root too). */
    public static <T extends View> T find(View root, Class<T> type) {
        // isInstance also matches subclasses, so asking for View returns root itself when it is
        // shown.
        return type.cast(find(root, type::isInstance));
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePicture(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out, because createBitmap throws on a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs' result is ignored, so a directory that cannot be made surfaces as the stream's
        // IOException.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Types into the EditText with this id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Presses the back key on the activity. */
    public static void back(Activity activity) {
        // Only a key-down is delivered, straight to onKeyDown. No key-up follows, and the window's
        // key dispatch is bypassed.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Taps the view with this id. */
    public static void click(Activity activity, int id) {
        // performClick calls the listener synchronously, without checking visibility or the
        // enabled state.
        activity.findViewById(id).performClick();
    }

    /** Hands a finished activity's result to the activity that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        // Robolectric finds the request code by matching the child's start intent against the
        // parent's startActivityForResult calls, so the parent must have started this child for a
        // result.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The login screen, as the app opens it from this activity. */
    public static Activity loginScreen(Activity from) {
        // showLogin records the login intent on from, and next waits for it and starts it.
        AccountManager.instance.showLogin(from);
        return next();
    }

    /** Logs in through the login screen the app opens, and waits for the profile. */
    public static void logIn(Activity from, String phone, String password) {
        Activity login = loginScreen(from);
        type(login, R.id.login_account_edit_view, phone);
        type(login, R.id.login_pwd_edit_view, password);
        click(login, R.id.login_btn);
        // Both must hold: the login screen finishing, and AccountManager holding a user profile.
        runUntil(() -> login.isFinishing() && AccountManager.instance.getUser() != null);
    }

    /** Taps the shown text on the screen, as clickText(View, String) does. */
    public static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the shown text under root: the first view that holds it and listens for clicks (it, or a row around it). */
    public static void clickText(View root, String text) {
        View view = find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** A pull on the list (a SwipeRefreshLayout or a view around one): the spinner shows and the layout's listener runs, as after a drag. */
    public static SwipeRefreshLayout pull(View list) {
        SwipeRefreshLayout layout = find(list, SwipeRefreshLayout.class);
        // setRefreshing(true) only shows the spinner and does not notify the listener. That is why
        // the private mListener is called directly.
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        return layout;
    }

    /** The rows of the activity's list (R.id.list_view). */
    public static RecyclerView list(Activity activity) {
        // mRecyclerView is the library's inner RecyclerView, which holds the adapter and the row
        // views.
        return ((UltimateRecyclerView) activity.findViewById(R.id.list_view)).mRecyclerView;
    }

    /** A request of the app's API with ANSWER as its callbacks. */
    public interface Request {
        /**
         * Any exception thrown here is rethrown by await wrapped in IllegalStateException.
         */
        void send() throws Exception;
    }

    /**
     * Holds the last value a callback received. await clears it before each request, so a callback
     * handed null is indistinguishable from no answer yet.
     */
    private static Object answer;
    /** A callback for the app's API: keeps what it is handed for call() and failureOf(). */
    public static final Function1<Object, Unit> ANSWER = value -> {
        answer = value;
        return Unit.INSTANCE;
    };

    /** Sends the request and runs the main looper until a callback has answered; returns what it got, which is no failure. */
    public static Object call(Request request) {
        Object value = await(request);
        // Any Throwable here means the failure callback ran.
        assertFalse("failed: " + value, value instanceof Throwable);
        return value;
    }

    /** Sends the request, which must fail; returns the failure's message. */
    public static String failureOf(Request request) {
        Object value = await(request);
        // Only an IOException counts as the expected failure; any other value fails the assertion.
        assertTrue("not a failure: " + value, value instanceof IOException);
        return ((IOException) value).getMessage();
    }

    private static Object await(Request request) {
        // Cleared before sending, so a value left by an earlier call cannot end the wait.
        answer = null;
        try {
            request.send();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // runUntil advances the main looper, so a callback that is posted there also runs.
        runUntil(() -> answer != null);
        return answer;
    }

    /** A phone number no user has yet. */
    public static String newPhone() {
        // nextInt gives 0 to 89,999,999, and adding 10,000,000 gives an eight-digit number, so the
        // result has 11 digits. For example, 0 gives 13710000000. A clash with an existing user is
        // unlikely but not ruled out.
        return "137" + (10_000_000 + ThreadLocalRandom.current().nextInt(90_000_000));
    }

    /** Registers a new user through the login and register screens (code from the SMS stand-in); returns the phone. */
    public static String newUser(Activity from, String password) {
        String phone = newPhone();
        Activity login = loginScreen(from);
        // Opens registration from the login screen by the link text it shows.
        clickText(login, "注册账号");
        Activity register = next();
        type(register, R.id.register_account_edit_view, phone);
        // The code request must succeed, shown by its toast, before the server has a code to read
        // back.
        toast(() -> click(register, R.id.register_send_auth_code_btn), "验证码已发送");
        // The code is read from TestBackend's record of the last code sent to this phone.
        type(register, R.id.register_auth_code_edit_view, TestBackend.SERVER.lastCode(phone));
        type(register, R.id.register_pwd_edit_view, password);
        click(register, R.id.register_btn);
        runUntil(() -> register.isFinishing() && AccountManager.instance.getUser() != null);
        // The login screen gets the register screen's result, as it would when the register screen
        // returns.
        returnResult(login, register);
        return phone;
    }
}
