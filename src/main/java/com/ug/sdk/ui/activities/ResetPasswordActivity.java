/*
 * Runs password recovery in three fragment steps. FindPasswordFragment takes the email,
 * EmailCodeFragment the verification code and ResetPasswordFragment the new password, and only
 * after that does doReset send all three to UserApi.resetPassword. Each step stores its value in a
 * field and pushes the next fragment, so the server call depends on the callbacks arriving in that
 * order. On success the user lands on email login. On failure a tip is shown and the new-password
 * screen stays up.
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
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.ui.activities.fragments.EmailCodeFragment;
import com.ug.sdk.ui.activities.fragments.FindPasswordFragment;
import com.ug.sdk.ui.activities.fragments.ResetPasswordFragment;
import com.ug.sdk.ui.base.BaseFragmentActivity;
import com.ug.sdk.ui.utils.UGActivityHelper;

public class ResetPasswordActivity extends BaseFragmentActivity implements FindPasswordFragment.IFindPasswordFlowCallback,
        EmailCodeFragment.IEmailCodeFlowCallback,
        ResetPasswordFragment.IResetPasswordFlowCallback{

    private FindPasswordFragment findPasswordFragment;
    private EmailCodeFragment emailCodeFragment;
    private ResetPasswordFragment resetPasswordFragment;

    private String email;
    private String password;
    private String code;

    /**
     * Sets the flow callback on each of the three fragments as it attaches, including fragments
     * restored after recreation.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof FindPasswordFragment){
            FindPasswordFragment f = (FindPasswordFragment) fragment;
            f.setFlowCallback(this);
        }else if (fragment instanceof EmailCodeFragment){
            EmailCodeFragment f = (EmailCodeFragment) fragment;
            f.setFlowCallback(this);
        } else if (fragment instanceof ResetPasswordFragment){
            ResetPasswordFragment f = (ResetPasswordFragment) fragment;
            f.setFlowCallback(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findPasswordFragment = findOrCreateFragment(FindPasswordFragment.class);
        emailCodeFragment = findOrCreateFragment(EmailCodeFragment.class);
        resetPasswordFragment = findOrCreateFragment(ResetPasswordFragment.class);

        // Only a fresh start pushes the first step. A restored activity keeps its saved back
        // stack.
        if (savedInstanceState == null){
            push(findPasswordFragment);
        }
    }

    @Override
    public void onEmailCodeBack() {
        // Pops to whichever step lies beneath the code fragment, which in the normal flow is the
        // email entry.
        fragmentManager.popBackStack();
    }

    @Override
    public void onEmailCodeVerify(String code) {
        // The code is only stored here, not checked. The server first sees it in doReset, together
        // with the new password.
        this.code = code;
        push(resetPasswordFragment);
    }

    @Override
    public void onFindPasswordContinue(String email) {
        // The email is kept for doReset, and the code step comes next.
        this.email = email;
        push(emailCodeFragment);
    }

    @Override
    public void onFindPasswordGotoRegister() {
        // Finishing here drops the whole reset flow, and register starts fresh.
        UGActivityHelper.startForActivity(this, new Intent(this, RegisterActivity.class), Constants.ActivityRequestCode.REQ_REGISTER);
        finish();
    }

    @Override
    public void onResetPassword(String password) {
        // This is the last step, so email and code must already have been set by the earlier
        // callbacks.
        this.password = password;
        doReset();
    }

    @Override
    public void onResetPasswordGotoLogin() {
        // Opens login without the enterEmail extra, so login shows its default first screen. This
        // differs from gotoLogin after a successful reset.
        UGActivityHelper.startForActivity(this, new Intent(this, LoginActivity.class), Constants.ActivityRequestCode.REQ_LOGIN);
        finish();
    }

    //重置密码，向服务器提交修改
    private void doReset(){
        showLoading();

        // Because of the raw IApiListener type, onSuccess receives an untyped Object, and this
        // code ignores it.
        UserApi.resetPassword(email, password, code, new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResourceUtils.showTip(ResetPasswordActivity.this, "R.string.ug_reset_pwd_suc");
                        // After the success tip the user is sent to login, and gotoLogin also
                        // finishes this activity.
                        gotoLogin();
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "doReset failed. code:" + code + ";msg:"+msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // A server-side failure shows the server's message, and other codes fall
                        // back to a generic tip.
                        if (code == ApiRequest.R_CODE_FAIL){
                            ResourceUtils.showTip(ResetPasswordActivity.this, msg);
                        }else {
                            ResourceUtils.showTip(ResetPasswordActivity.this, "R.string.ug_reset_pwd_failed");
                        }
                    }
                });
            }
        });

    }

    private void gotoLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        // Opens login on the email fragment so the user can sign in with the new password right
        // away.
        intent.putExtra("enterEmail", true);
        UGActivityHelper.startForActivity(this, intent, Constants.ActivityRequestCode.REQ_LOGIN);
        finish();
    }

}
