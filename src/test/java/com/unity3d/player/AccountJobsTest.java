/*
 * Drives the SDK's account flows from start to finish against the test server. Each test seeds
 * server settings or accounts through GameTestBase, launches the game, calls its login, then
 * clicks and types on each screen the SDK opens in turn. Results are read from three places: the
 * messages sent to Unity (onSDKLoginBack, onSDKLoginFailedCallBack, onSDKLogoutBack), the server's
 * accounts and email codes, and the UserStore and EmailAccountStore singletons. Server settings
 * are set before launch(), because the tests expect the SDK init that launch() waits for to pick
 * them up.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.store.EmailAccountStore;
import com.ug.sdk.store.UserStore;
import com.ug.sdk.ui.activities.LoginActivity;
import com.ug.sdk.ui.activities.RegisterActivity;
import com.ug.sdk.ui.activities.ResetPasswordActivity;
import com.ug.sdk.ui.activities.VisitorUpgradeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1-3 and 6-11: init, login screen, visitor, email, auto-login, register, reset, upgrade, logout. */
public class AccountJobsTest extends GameTestBase {

    @Test
    public void initStoresServerConfig() throws Exception {
        // With payState "0" the test expects pay to be closed in GlobalConfig, while login, which
        // is not set here, stays open.
        server.settings.setProperty("payState", "0");
        launch();
        // GlobalConfig is read only after init reports success, so the server's answer has been
        // stored by then.
        waitLog("ThinkingAnalytics", "sdkInitSucceed");
        assertFalse(GlobalConfig.getInstance().isPayOpen());
        assertTrue(GlobalConfig.getInstance().isLoginOpen());
    }

    @Test
    public void initFailsWhenServerIsDown() throws Exception {
        // Stopping the server before launch makes the SDK init request fail.
        server.stop();
        launch();
        waitLog("ThinkingAnalytics", "sdkInitFailed");
        // Restarts on the port startServer uses, so the After hook finds a running server to stop,
        // as in every other test.
        server.start(18080);
    }

    @Test
    public void loginScreenShowsTheButtonsTheServerOpens() throws Exception {
        // The list is judged only through the screen: with "1,3" the Google and visitor buttons
        // show and the Facebook button stays gone.
        server.settings.setProperty("socialLoginTypes", "1,3");
        launch();
        login();
        LoginActivity screen = next(game);
        assertEquals(View.VISIBLE, view(screen, "ug_btn_google").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "ug_btn_visitor").getVisibility());
        // This uses findViewById directly because view() waits until the view is shown, which a
        // GONE view never is, so view() would time out.
        assertEquals(View.GONE, screen.findViewById(ResourceUtils.getResourceID(screen, "R.id.ug_btn_fb")).getVisibility());
    }

    @Test
    public void closedLoginShowsTipAndFails() throws Exception {
        // With loginState "0", login() is expected to show the closed tip and answer the game with
        // failure code "100" instead of opening the login screen.
        server.settings.setProperty("loginState", "0");
        launch();
        login();
        waitToast(string(game, "ug_login_closed"));
        assertEquals("100", waitMessage("onSDKLoginFailedCallBack"));
    }

    @Test
    public void visitorLoginThenUpgradeScreen() throws Exception {
        launch();
        login();
        LoginActivity screen = next(game);
        click(screen, "ug_btn_visitor");
        // The login answer is a JSON payload; new_user is true because this click creates the
        // visitor account.
        JSONObject back = new JSONObject(waitMessage("onSDKLoginBack"));
        assertEquals("guest", back.getString("user_type"));
        assertTrue(back.getBoolean("new_user"));
        // The server keeps the new visitor under the returned open id with accountType "1", while
        // account() seeds email accounts with "2".
        assertEquals("1", server.accounts.get(back.getString("sdk_open_id")).get("accountType"));
        // After a visitor login the SDK starts the upgrade screen from the login screen.
        assertTrue(next(screen) instanceof VisitorUpgradeActivity);
    }

    @Test
    public void emailLoginRemembersAccount() throws Exception {
        account("7", "a@b.c", "secret");
        LoginActivity screen = launchToEmailLogin();
        // The first click, with both fields empty, must be refused on the device with the
        // not-empty tip.
        click(screen, "ug_email_btn_login");
        waitToast(string(screen, "ug_email_not_empty"));
        type(screen, "ug_email_login_username", "a@b.c");
        type(screen, "ug_email_login_password", "wrong");
        click(screen, "ug_email_btn_login");
        // The wrong-password tip is compared as literal text rather than as a resource string.
        waitToast("wrong email or password");
        type(screen, "ug_email_login_password", "secret");
        click(screen, "ug_email_btn_login");
        JSONObject back = new JSONObject(waitMessage("onSDKLoginBack"));
        assertEquals("email", back.getString("user_type"));
        assertEquals("7", back.getString("sdk_open_id"));
        // A successful email login saves both the password in EmailAccountStore and the user in
        // UserStore.
        assertEquals("secret", EmailAccountStore.getInstance().getEmailAccount().getPassword());
        assertEquals("7", UserStore.getInstance().getLoginedUser().getUid());
    }

    /**
     * Puts a logged-in email user (account type 2) straight into UserStore, so the next login()
     * takes the auto-login path. The token decides the outcome: account("7", ...) gives the server
     * token "token7", so storeUser("7", "token7") is accepted and "stale" is refused.
     */
    private void storeUser(String uid, String token) {
        UGUser user = new UGUser();
        user.setUid(uid);
        user.setName("a@b.c");
        user.setToken(token);
        user.setAccountType(2);
        UserStore.getInstance().saveLoginedUser(user);
    }

    @Test
    public void autoLoginOfStoredUser() throws Exception {
        account("7", "a@b.c", "secret");
        launch();
        // The user is stored after launch() and before login(), so login() finds it.
        storeUser("7", "token7");
        login();
        // Auto-login shows a dialog while it logs in; its negative button is used in the
        // switch-account test below.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        JSONObject back = new JSONObject(waitMessage("onSDKLoginBack"));
        assertEquals("7", back.getString("sdk_open_id"));
        waitLog("ThinkingAnalytics", "sdk_auto_login");
    }

    @Test
    public void autoLoginWithBadTokenFailsAndForgetsUser() throws Exception {
        account("7", "a@b.c", "secret");
        launch();
        storeUser("7", "stale");
        login();
        // "stale" does not match the server's "token7", so the login fails with "101", and the
        // stored user is dropped so a later login will not retry it.
        assertEquals("101", waitMessage("onSDKLoginFailedCallBack"));
        waitToast("login expired, please log in again");
        assertNull(UserStore.getInstance().getLoginedUser());
    }

    @Test
    public void switchAccountInAutoLoginOpensLoginScreen() throws Exception {
        account("7", "a@b.c", "secret");
        launch();
        storeUser("7", "token7");
        login();
        // The negative button of the auto-login dialog switches account, so the login screen opens
        // instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(next(game) instanceof LoginActivity);
        // A condition that is never true just runs the app for 3000 ms, which gives any late login
        // answer time to arrive before the test asserts that none came.
        RunApp.runUntil(() -> false, 3000);
        assertFalse(UnityPlayer.sentMessages.stream().anyMatch(m -> m[1].equals("onSDKLoginBack")));
    }

    @Test
    public void registerWithEmailCode() throws Exception {
        // The taken email belongs to uid 7, so the later signup with it hits the duplicate check.
        account("7", "taken@b.c", "secret");
        LoginActivity login = launchToEmailLogin();
        click(login, "ug_email_create");
        RegisterActivity screen = next(login);
        type(screen, "ug_email_signup_username", "taken@b.c");
        type(screen, "ug_email_signup_password", "pw1");
        type(screen, "ug_email_signup_password2", "pw2");
        click(screen, "ug_email_btn_signup");
        // Mismatched passwords are refused on the device before any server call.
        waitToast(string(screen, "ug_password_not_match"));
        type(screen, "ug_email_signup_password2", "pw1");
        click(screen, "ug_email_btn_signup");
        waitToast("email already registered");
        type(screen, "ug_email_signup_username", "new@b.c");
        click(screen, "ug_email_btn_signup");
        // A fresh email gets a code sent, and the screen moves on to the code step.
        waitToast(string(screen, "ug_email_sent"));
        // An arbitrary code that the test expects the server to reject.
        type(screen, "ug_email_code", "000000");
        click(screen, "ug_email_code_btn_ok");
        waitToast("wrong email code");
        // A failed code step sends nothing to Unity.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        // a wrong code uses the code up: go back and ask for a new one
        click(screen, "ug_email_code_back");
        click(screen, "ug_email_btn_signup");
        // Waits until the server has recorded the new code under "2:" plus the email, then types
        // that exact code.
        waitFor(() -> server.emailCodes.containsKey("2:new@b.c"));
        type(screen, "ug_email_code", server.emailCodes.get("2:new@b.c"));
        click(screen, "ug_email_code_btn_ok");
        JSONObject back = new JSONObject(waitMessage("onSDKLoginBack"));
        assertEquals("email", back.getString("user_type"));
        assertTrue(back.getBoolean("new_user"));
        assertEquals("new@b.c", server.accounts.get(back.getString("sdk_open_id")).get("email"));
        // A completed registration finishes the register screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resetPasswordThenLoginWithIt() throws Exception {
        account("7", "a@b.c", "old");
        LoginActivity login = launchToEmailLogin();
        // The forget link opens ResetPasswordActivity from the login screen.
        click(login, "ug_email_forget");
        ResetPasswordActivity screen = next(login);
        type(screen, "ug_find_email", "nobody@b.c");
        click(screen, "ug_find_btn_ok");
        waitToast("email not registered");
        type(screen, "ug_find_email", "a@b.c");
        click(screen, "ug_find_btn_ok");
        // Confirming with an empty code is refused with the not-empty tip.
        click(screen, "ug_email_code_btn_ok");
        waitToast(string(screen, "ug_code_not_empty"));
        // The code sent for this email is read from the server under its "1:"-prefixed key.
        type(screen, "ug_email_code", server.emailCodes.get("1:a@b.c"));
        click(screen, "ug_email_code_btn_ok");
        type(screen, "ug_reset_password", "new");
        type(screen, "ug_reset_password2", "new");
        click(screen, "ug_reset_btn_ok");
        waitToast(string(screen, "ug_reset_pwd_suc"));
        // The server now holds the new password for uid 7.
        assertEquals("new", server.accounts.get("7").get("password"));
        // After the reset a new login screen is started from the reset screen, and the new
        // password logs in there.
        LoginActivity again = next(screen);
        type(again, "ug_email_login_username", "a@b.c");
        type(again, "ug_email_login_password", "new");
        click(again, "ug_email_btn_login");
        assertEquals("7", new JSONObject(waitMessage("onSDKLoginBack")).getString("sdk_open_id"));
    }

    @Test
    public void visitorUpgradeKeepsUid() throws Exception {
        launch();
        login();
        LoginActivity login = next(game);
        click(login, "ug_btn_visitor");
        // The uid is kept so the test can check that the upgrade changes this same account rather
        // than creating a new one.
        String uid = new JSONObject(waitMessage("onSDKLoginBack")).getString("sdk_open_id");
        VisitorUpgradeActivity screen = next(login);
        click(screen, "ug_btn_upgrade");
        // The upgrade reuses the register layout, with its title replaced by the upgrade title.
        assertEquals(string(screen, "ug_visitor_upgrade_title"), ((TextView) view(screen, "ug_email_reg_title")).getText().toString());
        type(screen, "ug_email_signup_username", "v@b.c");
        type(screen, "ug_email_signup_password", "pw");
        type(screen, "ug_email_signup_password2", "pw");
        click(screen, "ug_email_btn_signup");
        waitFor(() -> server.emailCodes.containsKey("2:v@b.c"));
        type(screen, "ug_email_code", server.emailCodes.get("2:v@b.c"));
        click(screen, "ug_email_code_btn_ok");
        waitFor(screen::isFinishing);
        // The same uid is now accountType "2" with the new email, and the stored user has type 2
        // as well.
        assertEquals("2", server.accounts.get(uid).get("accountType"));
        assertEquals("v@b.c", server.accounts.get(uid).get("email"));
        assertEquals(2, UserStore.getInstance().getLoginedUser().getAccountType());
    }

    @Test
    public void visitorSwitchAccountLogsOut() throws Exception {
        launch();
        login();
        LoginActivity login = next(game);
        click(login, "ug_btn_visitor");
        waitMessage("onSDKLoginBack");
        VisitorUpgradeActivity screen = next(login);
        // The switch link on the upgrade screen logs the visitor out: the game gets "0" on
        // onSDKLogoutBack and UserStore is emptied.
        click(screen, "ug_visitor_switch");
        assertEquals("0", waitMessage("onSDKLogoutBack"));
        assertNull(UserStore.getInstance().getLoginedUser());
    }

    @Test
    public void logoutDropsStoredUser() throws Exception {
        account("7", "a@b.c", "secret");
        LoginActivity screen = launchToEmailLogin();
        type(screen, "ug_email_login_username", "a@b.c");
        type(screen, "ug_email_login_password", "secret");
        click(screen, "ug_email_btn_login");
        waitMessage("onSDKLoginBack");
        // switchAccount called from the game side logs the user out the same way.
        game.switchAccount("");
        assertEquals("0", waitMessage("onSDKLogoutBack"));
        assertNull(UserStore.getInstance().getLoginedUser());
    }
}
