/*
 * Logs the player in as a visitor. login reads a temporary uid, and verify sends it with the
 * device ID to the platform login API. The result is passed to UGLoginManager on the UI thread
 * after the loading indicator is hidden. An exception while starting the login is reported as a
 * failure with code -1. logout only logs a warning.
 */
package com.ug.sdk.service.login.visitor;

import android.app.Activity;
import android.content.Context;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.GUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.login.ILoginComponent;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.ui.base.BaseFragmentActivity;

public class VisitorLogin implements ILoginComponent {


    /**
     * Shows the loading indicator before the asynchronous request is made. Each callback posts to
     * the UI thread with runOnUiThread before it hides the indicator and notifies UGLoginManager.
     */
    private void verify(final BaseFragmentActivity activity, final String uid){

        activity.showLoading();

        UserApi.platformLogin(Constants.LoginType.Visitor, uid, null, DeviceUtils.getDeviceID(activity), new IApiListener<UGUser>() {
            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "visitor login failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        // Only an R_CODE_FAIL response shows the server's own message; any other
                        // code shows the generic login-failed tip. In both cases UGLoginManager
                        // receives code 1 and the original message.
                        if (code == ApiRequest.R_CODE_FAIL){
                            ResourceUtils.showTip(activity, msg);
                        }else{
                            ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                        }

                        UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Visitor, 1, msg);
                    }
                });
            }

            @Override
            public void onSuccess(final UGUser data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Visitor, data);
                    }
                });
            }
        });
    }
    /**
     * Nothing to prepare, so login can be used without calling this first.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void login(BaseFragmentActivity activity) {
        // Exceptions thrown while reading the uid or starting the request are reported with code
        // -1, unlike API failures, which report code 1.
        try{
            String tempUID = GUtils.getTempUID(activity);
            Log.d("UGSDK", "VisitorLogin uid:" + tempUID);
            verify(activity, tempUID);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("UGSDK", "Visitor login failed with exception:" + e.getMessage());
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Visitor, -1, "visitor login failed with exception:" + e.getMessage());
        }
    }

    @Override
    public void logout(Activity activity) {
        Log.w("UGSDK", "VisitorLogin doesn't support logout");
    }
}
