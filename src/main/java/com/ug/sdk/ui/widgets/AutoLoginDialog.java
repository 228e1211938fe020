/*
 * Shows a non-cancelable dialog naming the stored user and schedules a token login on the main
 * looper after DELAY_MILLIS; pressing switch account removes the pending login and hands over to
 * ChangeAccountListener. The scheduled runnable tells SDKManager that auto login has started,
 * calls UserApi.tokenLogin with the stored uid, token, account type and device id, and on either
 * answer dismisses the dialog before reporting to SDKManager. dialog is assigned in show, the only
 * place that schedules the runnable, so the callbacks always find it set.
 */
package com.ug.sdk.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;

/**
 * Names the stored user and, after a short wait, logs them in by token, unless the player switches
 * account first.
 */
public class AutoLoginDialog {

    /**
     * Milliseconds the player has to press switch account before the login starts.
     */
    private static final long DELAY_MILLIS = 2000;

    private final Activity activity;
    private final UGUser user;
    private ChangeAccountListener changeAccountListener;
    /**
     * A main-looper handler, so autoLogin runs on the UI thread and removeCallbacks can cancel it
     * while it is still pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AlertDialog dialog;

    private final Runnable autoLogin = new Runnable() {
        @Override
        public void run() {
            SDKManager.getInstance().onAutoLoginCallback();
            UserApi.tokenLogin(user.getAccountType(), user.getUid(), user.getToken(), DeviceUtils.getDeviceID(activity), new IApiListener<UGUser>() {
                @Override
                public void onSuccess(final UGUser result) {
                    // runOnUiThread runs at once when already on the UI thread and posts
                    // otherwise, so the dialog and SDK callbacks are always touched from the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            SDKManager.getInstance().onLoginSuccess(result.getAccountType(), result);
                        }
                    });
                }

                @Override
                public void onFailed(final int code, final String msg) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // A code equal to ApiRequest.R_CODE_FAIL shows the server's message;
                            // any other failure shows the generic login-failed string.
                            ResourceUtils.showTip(activity, code == ApiRequest.R_CODE_FAIL ? msg : "R.string.ug_login_failed");
                            // Reported with the stored user's account type, since no user came
                            // back.
                            SDKManager.getInstance().onLoginFailed(user.getAccountType(), code, msg);
                        }
                    });
                }
            });
        }
    };

    public AutoLoginDialog(Activity activity, UGUser user) {
        this.activity = activity;
        this.user = user;
    }

    public void setChangeAccountListener(ChangeAccountListener listener) {
        this.changeAccountListener = listener;
    }

    public void show() {
        // The message resource is formatted with the user's name as its argument.
        dialog = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(ResourceUtils.getResourceID(activity, "R.string.ug_auto_login_msg"), user.getName()))
                .setCancelable(false)
                .setNegativeButton(ResourceUtils.getString(activity, "R.string.ug_switch_account"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The button dismisses the dialog by itself. Removing the callback helps
                        // only while the delay is pending; once autoLogin has run, the request has
                        // already gone out.
                        handler.removeCallbacks(autoLogin);
                        if (changeAccountListener != null) {
                            changeAccountListener.onChangeAccount();
                        }
                    }
                })
                .show();
        // The delay counts from here, and setCancelable(false) leaves switch account as the only
        // way to stop it.
        handler.postDelayed(autoLogin, DELAY_MILLIS);
    }

    /**
     * Told when the player chooses another account instead of auto login; by then the pending
     * login has already been removed.
     */
    public interface ChangeAccountListener {
        void onChangeAccount();
    }
}
