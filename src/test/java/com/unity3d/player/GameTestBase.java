/*
 * Shared setup and helpers for the SDK tests. JUnit hooks start and stop an SdkServer on port
 * 18080 around each test. The helpers reach the game's private login method, seed server accounts,
 * and chain screens with next(). The wait helpers run the app's loop through RunApp.runUntil until
 * a log line, toast, Unity message or shown view appears, and fail after 10 seconds. Views and
 * strings are found by resource name through ResourceUtils, so tests name them as in the layouts.
 */
package com.unity3d.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.ug.sdk.common.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.SdkServer;

/**
 * Each test gets a fresh SDK server stand-in on the port that ug_dev.properties names; launch()
 * starts the app as Android would (RunApp) and waits for that launch's own SDK init answer.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class GameTestBase {
    /**
     * The server's maps (settings, accounts, emailCodes, orders, roles) are seeded and read
     * directly by the tests.
     */
    protected SdkServer server;
    /**
     * Set by launch(); null until a test launches.
     */
    protected UnityPlayerActivity game;

    @Before
    public void startServer() throws Exception {
        // sentMessages is static, so it is cleared first; otherwise a message from an earlier test
        // would satisfy waitMessage at once.
        UnityPlayer.sentMessages.clear();
        server = new SdkServer();
        server.start(18080);
    }

    @After
    public void stopServer() {
        server.stop();
        // each test is a new process: Adjust's singleton would keep the first test's application
        Adjust.getDefaultInstance().teardown();
    }

    protected UnityPlayerActivity launch() throws Exception {
        // Logs are cleared so that, in tests that launch twice, waitLog matches the init line of
        // this launch rather than the earlier one.
        ShadowLog.clear();
        game = (UnityPlayerActivity) RunApp.launchApp();
        waitLog("UGSDK", "ug sdk init");
        return game;
    }

    /** The game's login call (private: Unity reaches it through JNI). */
    protected void login() throws Exception {
        java.lang.reflect.Method login = UnityPlayerActivity.class.getDeclaredMethod("login", String.class);
        login.setAccessible(true);
        // The login call is made with an empty string argument.
        login.invoke(game, "");
    }

    /** Launches the game, which opens the login screen and goes to its email step. */
    protected com.ug.sdk.ui.activities.LoginActivity launchToEmailLogin() throws Exception {
        launch();
        login();
        com.ug.sdk.ui.activities.LoginActivity screen = next(game);
        click(screen, "ug_tv_goto_email");
        return screen;
    }

    /** Logs in through the login screen's visitor button; the visitor's uid. */
    protected String loginAsVisitor() throws Exception {
        login();
        Activity screen = next(game);
        click(screen, "ug_btn_visitor");
        // The uid comes from the login payload; messages are then cleared so a later waitMessage
        // cannot match this login answer.
        String uid = new org.json.JSONObject(waitMessage("onSDKLoginBack")).getString("sdk_open_id");
        UnityPlayer.sentMessages.clear();
        return uid;
    }

    /** An email account as the server keeps it. */
    protected java.util.Map<String, String> account(String uid, String email, String password) {
        // Copied into a HashMap because Map.of is immutable and the server changes entries later,
        // such as the password on reset. The token is "token" plus the uid, so uid "7" gives
        // "token7", which the auto-login tests store.
        java.util.Map<String, String> account = new java.util.HashMap<>(java.util.Map.of("uid", uid, "name", email,
                "loginName", email, "email", email, "password", password, "token", "token" + uid, "accountType", "2"));
        server.accounts.put(uid, account);
        return account;
    }

    protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Fails with "timed out" when runUntil reports that the condition was not met within 10000
        // ms.
        assertTrue("timed out", RunApp.runUntil(condition, 10000));
    }

    protected static void waitLog(String tag, String text) throws InterruptedException {
        // Matches any log line under the tag that contains the text as a substring.
        waitFor(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text)));
    }

    /** The payload of the first UnitySendMessage to method, once it came. */
    protected static String waitMessage(String method) throws InterruptedException {
        waitFor(() -> UnityPlayer.sentMessages.stream().anyMatch(m -> m[1].equals(method)));
        // Returns the earliest matching message, so a test that expects a second message to the
        // same method clears sentMessages first.
        return UnityPlayer.sentMessages.stream().filter(m -> m[1].equals(method)).findFirst().get()[2];
    }

    /** Builds the activity that from started last, as Android would. */
    protected static <T extends Activity> T next(Activity from) throws InterruptedException {
        // The next screen may be started later from the app's loop, so this waits until the start
        // is recorded.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the recorded intent, so each started screen is built
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class comes from the intent's component; a missing class becomes an assertion
            // failure.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            @SuppressWarnings("unchecked")
            T activity = (T) Robolectric.buildActivity(cls, intent).setup().get();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static View view(Activity activity, String id) throws InterruptedException {
        int res = ResourceUtils.getResourceID(activity, "R.id." + id);
        // Waits until the view exists and is shown, so a hidden or GONE view makes this time out.
        waitFor(() -> activity.findViewById(res) != null && activity.findViewById(res).isShown());
        return activity.findViewById(res);
    }

    protected static void type(Activity activity, String id, String text) throws InterruptedException {
        ((TextView) view(activity, id)).setText(text);
    }

    protected static void click(Activity activity, String id) throws InterruptedException {
        view(activity, id).performClick();
    }

    protected static void waitToast(String text) throws InterruptedException {
        // showedToast matches any toast shown so far in the test, not only the latest one.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    protected static String string(Activity activity, String name) {
        return ResourceUtils.getString(activity, "R.string." + name);
    }
}
