/*
 * Runs email sign-up in two steps. RegisterFragment collects the email and password,
 * EmailCodeFragment collects the verification code, and the activity then submits all three, with
 * the device ID, through UserApi.register. The values wait in fields between the steps, so
 * onGotoEmailVerify must run before onEmailCodeVerify. On success the account is saved locally and
 * reported to SDKManager as an email login. On failure a tip is shown and the user stays on the
 * code screen.
 */
package com.ug.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGEmailAccount;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.store.EmailAccountStore;
import com.ug.sdk.ui.activities.fragments.EmailCodeFragment;
import com.ug.sdk.ui.activities.fragments.RegisterFragment;
import com.ug.sdk.ui.base.BaseFragmentActivity;
import com.ug.sdk.ui.utils.UGActivityHelper;

public class RegisterActivity extends BaseFragmentActivity implements RegisterFragment.IRegisterFlowCallback, EmailCodeFragment.IEmailCodeFlowCallback {

    private RegisterFragment registerFragment;
    private EmailCodeFragment emailCodeFragment;

    private String email;
    private String password;
    private String code; //邮箱验证码

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof RegisterFragment){
            RegisterFragment f = (RegisterFragment) fragment;
            f.setFlowCallback(this);
        }else if (fragment instanceof EmailCodeFragment){
            EmailCodeFragment f = (EmailCodeFragment) fragment;
            f.setFlowCallback(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerFragment = findOrCreateFragment(RegisterFragment.class);
        emailCodeFragment = findOrCreateFragment(EmailCodeFragment.class);

        if (savedInstanceState == null){
            push(registerFragment);
        }
    }

    @Override
    public void onEmailCodeBack() {
        // Goes back to the register form. The stored email and password stay until the form
        // submits again and overwrites them.
        fragmentManager.popBackStack();
    }

    @Override
    public void onEmailCodeVerify(String code) {
        // Stores the code and submits right away, using the email and password left by the earlier
        // onGotoEmailVerify step.
        this.code = code;
        doRegister();
    }

    @Override
    public void onGotoEmailLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Opens login directly on the email fragment.
        intent.putExtra("enterEmail", true);
        UGActivityHelper.startForActivity(this, intent, Constants.ActivityRequestCode.REQ_LOGIN);
        finish();
    }

    @Override
    public void onGotoEmailVerify(String email, String password) {
        this.email = email;
        this.password = password;
        // Nothing is sent to the server at this point. The credentials are only held until the
        // code is entered.
        push(emailCodeFragment);
    }

    //向服务器提交注册
    private void doRegister(){
        // The loading indicator is hidden in both result branches, each posted to the UI thread
        // with runOnUiThread.
        showLoading();
        UserApi.register(email, password, code, DeviceUtils.getDeviceID(this), new IApiListener<UGUser>() {
            @Override
            public void onSuccess(UGUser data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // finish only schedules the teardown, so the account is still saved and
                        // the login still reported after it.
                        finish();
                        EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(email, password));
                        SDKManager.getInstance().onLoginSuccess(Constants.LoginType.Email, data);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "doRegister failed. code:" + code + ";msg:"+msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // R_CODE_FAIL shows the server's own message, and any other code shows a
                        // generic tip.
                        if (code == ApiRequest.R_CODE_FAIL){
                            ResourceUtils.showTip(RegisterActivity.this, msg);
                        }else {
                            ResourceUtils.showTip(RegisterActivity.this, "R.string.ug_register_failed");
                        }

                    }
                });
            }
        });
    }

}
