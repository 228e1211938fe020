/*
 * Logs in through the Facebook SDK and exchanges the Facebook user id for a UGUser from the
 * server. init creates a CallbackManager and registers a callback with the shared LoginManager.
 * login registers activityListener with the activity, logs out any active Facebook session and
 * starts the permission request. The activity's result goes to callbackManager, whose callback
 * calls verify on success. verify calls UserApi.platformLogin and reports to UGLoginManager on the
 * UI thread. Cancel, SDK error, init failure and server failure all end in
 * UGLoginManager.onLoginFailed, which releases the pending login.
 */
package com.ug.sdk.service.login.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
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

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class FacebookLogin implements ILoginComponent {

    LoginManager loginManager;
    CallbackManager callbackManager;
    /**
     * Weak, so this component, which lives in UGLoginManager's map, does not keep a finished
     * activity alive; verify checks it before use.
     */
    private WeakReference<BaseFragmentActivity> activityRef;

    /**
     * Set only after the callback registration succeeds, so a failed init is retried by the next
     * login.
     */
    private volatile boolean inited = false;

    private IActivityListener activityListener = new DefaultActivityListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.d("UGSDK", "onActivityResult called in facebook login.requestCode:" + requestCode);
            // Passes every request code through; callbackManager picks out the results that belong
            // to the Facebook login.
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onDestroy() {
            // Detaches the login callback from the shared LoginManager when the activity is
            // destroyed.
            if (loginManager != null) {
                loginManager.unregisterCallback(callbackManager);
            }
        }
    };

    private void verify(LoginResult loginResult) {
        final BaseFragmentActivity activity = activityRef.get();
        // The activity can be gone by the time Facebook returns, since only a weak reference is
        // held.
        if (activity == null || activity.isFinishing()) {
            Log.e("UGSDK", "Facebook verify failed. activity is null");
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, -1, "Facebook verify failed. activity is null");
            return;
        }

        activity.showLoading();
        // Sends the Facebook user id, an empty display name and the device id; the access token
        // itself is not passed.
        UserApi.platformLogin(Constants.LoginType.Facebook, loginResult.getAccessToken().getUserId(), "", DeviceUtils.getDeviceID(activity), new IApiListener<UGUser>() {
            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "Facebook login failed. code:" + code + "; msg:" + msg);

                // runOnUiThread keeps the loading view and the tip on the main thread, whatever
                // thread the API callback arrives on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        // When code equals ApiRequest.R_CODE_FAIL the server's own message is
                        // shown; any other code shows the fixed ug_login_failed text.
                        if (code == ApiRequest.R_CODE_FAIL) {
                            ResourceUtils.showTip(activity, msg);
                        } else {
                            ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                        }

                        // Server-side failures are reported with code 1, and SDK or setup failures
                        // with -1.
                        UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, 1, msg);
                    }
                });
            }

            @Override
            public void onSuccess(final UGUser data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();

                        // Passes the server's UGUser, not the Facebook LoginResult, up to the
                        // manager.
                        UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Facebook, data);
                    }
                });
            }
        });
    }

    @Override
    public void init(Context context) {
        try {
            if (inited) {
                Log.w("UGSDK", "FacebookLogin init already. just ignore.");
                return;
            }

            callbackManager = CallbackManager.Factory.create();
            loginManager = LoginManager.getInstance();
            // LoginManager is a shared SDK instance, so this callback receives the outcome of the
            // logInWithReadPermissions call made in login.
            loginManager.registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.d("UGSDK", "facebook login success. facebook user id:" + loginResult.getAccessToken().getUserId());

                            verify(loginResult);
                        }

                        @Override
                        public void onCancel() {
                            Log.d("UGSDK", "facebook login failed. user cancel");

                            // Cancellation uses code 1, the same code as a server rejection.
                            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, 1, "Facebook login canceled.");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.e("UGSDK", "facebook login failed with exception:" + exception.getMessage());
                            exception.printStackTrace();

                            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, -1, "Facebook login failed.");
                        }
                    });

            inited = true;
        } catch (Exception e) {
            Log.e("UGSDK", "GoogleLogin init failed with exception.", e);
            inited = false;
            e.printStackTrace();

            // When init runs from login and fails, login's own inited check reports again, but the
            // manager has already cleared its listener, so the caller is told once.
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, -1, "Facebook login failed with exception:" + e.getMessage());
        }
    }

    @Override
    public void login(final BaseFragmentActivity activity) {
        try {
            Log.d("UGSDK", "Facebook login called.");

            if (!inited) {
                Log.d("UGSDK", "Facebook not inited. just call init to retry");
                // Retries init with the activity as the context.
                init(activity);
            }

            if (!inited) {
                Log.e("UGSDK", "Facebook login init failed.");
                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, -1, "Facebook login init failed.");

                return;
            }

            // Replaced on every login, so verify uses the activity of the latest request.
            activityRef = new WeakReference<BaseFragmentActivity>(activity);

            // This registration is the route by which the activity's result reaches
            // callbackManager and its destroy reaches the unregister step.
            activity.getListeners().addListener(activityListener);

            // never cache token for account switch
            // each user must login first
            AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = AccessToken.isCurrentAccessTokenActive();
            if (isLoggedIn) {
                Log.d("UGSDK", "facebook account is now active. logout first.");
                // logOut clears the current token, so the request below starts with no active
                // session.
                loginManager.logOut();
            }

            // Hosts the request on the activity's dispatch fragment and asks only for
            // public_profile, which covers the user id that verify sends.
            loginManager.logInWithReadPermissions(activity.getDispatchFragment(), Arrays.asList("public_profile"));
        } catch (Exception e) {
            e.printStackTrace();

            Log.e("UGSDK", "Facebook login failed with exception:" + e.getMessage());
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, -1, "Facebook login init failed with exception:" + e.getMessage());
        }
    }

    @Override
    public void logout(Activity activity) {
        // Ends only the Facebook SDK session; nothing is sent to the server and UGLoginManager's
        // state is unchanged.
        loginManager.logOut();
    }
}
