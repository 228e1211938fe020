/*
 * Logs in with Google Sign-In and exchanges the Google account id and display name for a UGUser
 * from the server. login reuses the last signed-in Google account when there is one and goes
 * straight to verify. Otherwise it registers activityListener and launches the sign-in intent with
 * RC_SIGN_IN, and handleLoginResult decodes the matching result and calls verify. verify calls
 * UserApi.platformLogin and reports to UGLoginManager on the UI thread. init builds the
 * GoogleSignInClient on the first login, and logout signs that client out, so the next login takes
 * the intent path again.
 */
package com.ug.sdk.service.login.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.login.ILoginComponent;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.ui.base.BaseFragmentActivity;
import com.ug.sdk.ui.base.DefaultActivityListener;
import com.ug.sdk.ui.base.IActivityListener;
import com.ug.sdk.ui.utils.UGActivityHelper;

import java.lang.ref.WeakReference;

public class GoogleLogin implements ILoginComponent {

    /**
     * Weak, so this component, which lives as long as UGLoginManager holds it, does not keep a
     * closed activity alive.
     */
    private WeakReference<BaseFragmentActivity> activityRef;

    private volatile boolean inited = false;

    /**
     * Request code that ties the sign-in intent launched in login to its result in
     * activityListener.
     */
    private static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient mGoogleSignInClient;

    private IActivityListener activityListener = new DefaultActivityListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.d("UGSDK", "onActivityResult called in google login plugin.requestCode:" + requestCode);
            // Results for other request codes also reach this listener and are ignored.
            if (requestCode == RC_SIGN_IN) {
                handleLoginResult(data);
            }
        }
    };

    private void handleLoginResult(Intent data) {
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult throws ApiException when the sign-in did not complete, including when the
            // user backs out, so a failed sign-in ends in the catch below.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            // got google account. begin to call platform login.
            Log.d("UGSDK", "google login result. open id: " + account.getId() + "; account:" + account.getAccount() + ";" + account.getDisplayName());
            verify(account);
        } catch (ApiException ex) {
            Log.e("UGSDK", "signInResult:failed code=" + ex.getStatusCode(), ex);

            // Reported with code -1, the code used for SDK-side failures.
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, -1, "google login handle login result failed with exception:" + ex.getMessage());
        }
    }

    private void verify(final GoogleSignInAccount account) {
        final BaseFragmentActivity activity = activityRef.get();
        // Both the cached-account path and the intent path reach here, and the activity may have
        // finished while the picker was open.
        if (activity == null || activity.isFinishing()) {
            Log.e("UGSDK", "GoogleLogin verify failed. activity is null");
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, -1, "GoogleLogin verify failed. activity is null");
            return;
        }

        activity.showLoading();
        Log.d("UGSDK", "begin to call verify in google login component");
        // Unlike the Facebook component, this sends the display name along with the id.
        UserApi.platformLogin(Constants.LoginType.Google, account.getId(), account.getDisplayName(), DeviceUtils.getDeviceID(activity), new IApiListener<UGUser>() {
            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "google login failed. code:" + code + "; msg:" + msg);

                // Moves the loading view, the tip and the report to the main thread, whatever
                // thread the API callback arrives on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        // When code equals ApiRequest.R_CODE_FAIL the server's message is shown;
                        // any other code shows the fixed ug_login_failed text.
                        if (code == ApiRequest.R_CODE_FAIL) {
                            ResourceUtils.showTip(activity, msg);
                        } else {
                            ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                        }

                        // Server failures use code 1, and the server's message is passed up even
                        // when the tip showed the fixed text.
                        UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, 1, msg);
                    }
                });
            }

            @Override
            public void onSuccess(final UGUser data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();

                        UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Google, data);
                    }
                });
            }
        });
    }

    @Override
    public void init(Context context) {
        try {
            if (inited) {
                Log.w("UGSDK", "GoogleLogin init already. just ignore.");
                return;
            }

            // ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .build();

            // Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
            // Set only after getClient returns, so an init that throws leaves the flag false for
            // the next attempt.
            inited = true;
        } catch (Exception e) {
            Log.e("UGSDK", "GoogleLogin init failed with exception.", e);
            inited = false;
            // Unlike FacebookLogin, no failure is reported here; login's second inited check
            // reports it instead.
            e.printStackTrace();
        }
    }

    @Override
    public void login(BaseFragmentActivity activity) {
        try {
            Log.d("UGSDK", "GoogleLogin login called.");

            if (!inited) {
                Log.d("UGSDK", "google not inited. just call init to retry");
                init(activity);
            }

            if (!inited) {
                Log.e("UGSDK", "google login init failed.");
                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, -1, "google login init failed.");

                return;
            }

            activityRef = new WeakReference<BaseFragmentActivity>(activity);

            // A cached account from an earlier sign-in skips the picker; after logout signs the
            // client out, this returns null and the intent path runs.
            GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(activity);
            if (googleAccount != null) {
                Log.d("UGSDK", "google login success. google open id:" + googleAccount.getId());
                verify(googleAccount);
            } else {
                // Added only on the intent path, because the cached-account path gets no activity
                // result.
                activity.getListeners().addListener(activityListener);

                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // Launches the intent with RC_SIGN_IN, so activityListener can match the result
                // when it comes back.
                UGActivityHelper.startForActivity(activity, signInIntent, RC_SIGN_IN);
            }
        } catch (Exception e) {
            Log.e("UGSDK", "GoogleLogin login failed with exception.", e);
            e.printStackTrace();

            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Google, -1, "google login failed with exception:" + e.getMessage());

        }
    }

    @Override
    public void logout(Activity activity) {
        try {
            // Sign-out runs asynchronously and its completion is not acted on; the listener is
            // bound to the activity's lifecycle.
            mGoogleSignInClient.signOut().addOnCompleteListener(activity,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                        }
                    });
        } catch (Exception e) {
            // Failures are only logged; UGLoginManager is not notified, since logout has no
            // pending request to release.
            Log.e("UGSDK", "GoogleLogin logout failed with exception.", e);
            e.printStackTrace();
        }
    }
}
