/*
 * Hosts login as two fragments, social login and email login, and routes their callbacks. It
 * switches between the two screens, leaves for register or password reset, and reports social
 * login results to SDKManager. The "enterEmail" intent extra picks which fragment comes first, and
 * that choice decides whether moving to the other screen pushes a fragment or pops back.
 */
package com.ug.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.ui.activities.fragments.EmailLoginFragment;
import com.ug.sdk.ui.activities.fragments.LoginFragment;
import com.ug.sdk.ui.base.BaseFragmentActivity;
import com.ug.sdk.ui.utils.UGActivityHelper;

public class LoginActivity extends BaseFragmentActivity implements LoginFragment.ILoginFlowCallback, EmailLoginFragment.IEmailLoginFlowCallback {

    private LoginFragment loginFragment;
    private EmailLoginFragment emailLoginFragment;
    private boolean enterEmail;

    private static final int RC_UPGRADE = 9003;

    /**
     * Sets each fragment's flow callback as it attaches, which also covers fragments the system
     * restores after recreation.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof LoginFragment){
            LoginFragment login = (LoginFragment) fragment;
            login.setFlowCallback(this);
        }else if (fragment instanceof EmailLoginFragment){
            EmailLoginFragment frag = (EmailLoginFragment) fragment;
            frag.setFlowCallback(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fragments are obtained up front so that either one can be pushed later.
        loginFragment = findOrCreateFragment(LoginFragment.class);
        emailLoginFragment = findOrCreateFragment(EmailLoginFragment.class);

        enterEmail = getIntent().getBooleanExtra("enterEmail", false);

        // Only a fresh start pushes the first fragment. After recreation the fragment manager
        // restores the stack on its own.
        if (savedInstanceState == null){
            // Email login comes first when the extra asks for it or when social login is switched
            // off in GlobalConfig.
            if (enterEmail || !GlobalConfig.getInstance().isSocailLoginOpen()){
                push(emailLoginFragment);
            }else {
                push(loginFragment);
            }
        }
    }

    @Override
    public void onEmailLoginGotoFindPassword() {
        UGActivityHelper.startForActivity(this, new Intent(this, ResetPasswordActivity.class), Constants.ActivityRequestCode.REQ_RESET_PASSWORD);
        finish();
    }

    @Override
    public void onEmailLoginGotoRegister() {
        UGActivityHelper.startForActivity(this, new Intent(this, RegisterActivity.class), Constants.ActivityRequestCode.REQ_REGISTER);
        finish();
    }

    @Override
    public void onEmailLoginGotoSocial() {
        // If email login was the first screen, nothing lies beneath it to pop, so the social
        // fragment is pushed on top. Otherwise email sits on top of social, and popping returns to
        // social.
        if (enterEmail){
            push(loginFragment);
        }else {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onEmailLoginSuccess() {
        finish();
    }

    @Override
    public void onSocailLoginFailed(int loginType, int code, String msg) {
        SDKManager.getInstance().onLoginFailed(loginType, code, msg);
        finish();
    }

    @Override
    public void onSocailLoginGotoEmail() {
        // Mirror of onEmailLoginGotoSocial. With enterEmail set, social was pushed over email, so
        // popping returns to email.
        if (enterEmail){
            fragmentManager.popBackStack();
        }else {
            push(emailLoginFragment);
        }
    }

    @Override
    public void onSocailLoginSuccess(UGUser user) {
        // SDKManager learns of the login before a visitor is sent on to the upgrade screen.
        Toast.makeText(LoginActivity.this, "login success", Toast.LENGTH_SHORT).show();
        SDKManager.getInstance().onLoginSuccess(user.getAccountType(), user);
        // Visitor accounts are also sent to the upgrade screen. The login activity finishes in
        // every case.
        if (user.getAccountType() == Constants.LoginType.Visitor){
            //用户是游客，打开账号升级页面
            Intent intent = new Intent(LoginActivity.this, VisitorUpgradeActivity.class);
            UGActivityHelper.startForActivity(LoginActivity.this, intent, RC_UPGRADE);
        }
        finish();
    }

}
