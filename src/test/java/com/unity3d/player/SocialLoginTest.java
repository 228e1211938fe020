package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.ug.sdk.ui.activities.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Jobs 4 and 5: the Google and Facebook buttons with the real client packages. Their sign-in
 * services are not rebuilt: the answer the service would hand back (the activity result that the
 * real client parses) is given here, as a plain stand-in.
 */
public class SocialLoginTest extends GameTestBase {

    /** The next start of the sign-in screen (the record also lists this app's own screens). */
    private IntentForResult started(Activity screen, Class<?> signInActivity) throws InterruptedException {
        while (true) {
            waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
            IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            if (signInActivity.getName().equals(started.intent.getComponent().getClassName())) {
                return started;
            }
        }
    }

    @Test
    public void googleButtonLogsInWithTheSignedInAccount() throws Exception {
        launch();
        login();
        LoginActivity screen = next(game);
        click(screen, "ug_btn_google");
        click(screen, "ug_btn_google");
        IntentForResult signIn = started(screen, com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class);
        RunApp.runUntil(() -> false, 200);
        for (IntentForResult other; (other = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            assertEquals(-1, other.requestCode); // the second click started no second sign-in
        }
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-1234", null, "p@gmail.com", "Pat", null, null, null,
                Long.MAX_VALUE / 1000, "obf", new HashSet<>());
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        JSONObject back = new JSONObject(waitMessage("onSDKLoginBack"));
        assertEquals("google", back.getString("user_type"));
        assertEquals("Pat", back.getString("nickname"));
        assertEquals("g-1234", server.accounts.get(back.getString("sdk_open_id")).get("accountID"));
        assertEquals("3", server.accounts.get(back.getString("sdk_open_id")).get("accountType"));
    }

    @Test
    public void googleSignInCancelledFailsLogin() throws Exception {
        launch();
        login();
        LoginActivity screen = next(game);
        click(screen, "ug_btn_google");
        IntentForResult signIn = started(screen, com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class);
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals("101", waitMessage("onSDKLoginFailedCallBack"));
        assertTrue(screen.isFinishing());
    }

    private void facebookAnswer(LoginActivity screen, boolean signedIn) throws Exception {
        IntentForResult login = started(screen, FacebookActivity.class);
        Bundle extras = login.intent.getBundleExtra("com.facebook.LoginFragment:Request");
        extras.setClassLoader(AccessToken.class.getClassLoader());
        Parcelable request = extras.getParcelable("request");
        // the login client's result classes are not public: the answer is built as the sign-in screen builds it
        Method create = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        AccessToken token = new AccessToken("fb-token", "100000000000001", "fb-777", List.of("public_profile"), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(Long.MAX_VALUE / 2), new Date(), new Date(Long.MAX_VALUE / 2));
        Intent answer = signedIn ? new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) create.invoke(null, request, token)) : null;
        shadowOf(screen).receiveResult(login.intent, signedIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
    }

    @Test
    public void facebookButtonLogsInAndLogsOut() throws Exception {
        launch();
        login();
        LoginActivity screen = next(game);
        click(screen, "ug_btn_fb");
        facebookAnswer(screen, true);
        JSONObject back = new JSONObject(waitMessage("onSDKLoginBack"));
        assertEquals("facebook", back.getString("user_type"));
        assertEquals("fb-777", server.accounts.get(back.getString("sdk_open_id")).get("accountID"));
        assertEquals("fb-777", AccessToken.getCurrentAccessToken().getUserId());
        game.logout("");
        assertEquals("0", waitMessage("onSDKLogoutBack"));
        assertEquals(null, AccessToken.getCurrentAccessToken());
    }

    @Test
    public void facebookLoginCancelledFailsLogin() throws Exception {
        launch();
        login();
        LoginActivity screen = next(game);
        click(screen, "ug_btn_fb");
        facebookAnswer(screen, false);
        assertEquals("101", waitMessage("onSDKLoginFailedCallBack"));
    }
}
