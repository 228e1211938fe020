/*
 * Shows an email and password login form and sends the entered values with the device ID to
 * UserApi.login. Links to register, reset the password or return to social login are only
 * forwarded to the flow callback, which the hosting activity must set. On success the callback is
 * told first, then the typed credentials are stored in EmailAccountStore and the SDK is notified
 * of an Email login. The stored account is read back in onResume to prefill both fields.
 */
package com.ug.sdk.ui.activities.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGEmailAccount;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.store.EmailAccountStore;
import com.ug.sdk.ui.base.BaseFragment;
import com.ug.sdk.ui.utils.UGActivityHelper;

public class EmailLoginFragment extends BaseFragment {

    /**
     * May be null; every use checks it first, so actions are dropped until the host sets it.
     */
    private IEmailLoginFlowCallback flowCallback;

    private EditText txtEmail;
    private EditText txtPassword;

    public void setFlowCallback(EmailLoginFragment.IEmailLoginFlowCallback callback) {
        flowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                ResourceUtils.getResourceID(activity, "R.layout.ug_layout_email_login"),
                container, false);

        txtEmail = (EditText) ResourceUtils.getViewByParent(view, "R.id.ug_email_login_username");
        txtPassword = (EditText) ResourceUtils.getViewByParent(view, "R.id.ug_email_login_password");
        // A password input type usually switches the field to a monospace font; resetting the
        // default keeps it matching the email field.
        txtPassword.setTypeface(Typeface.DEFAULT);
        TextView toRegister = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_email_create");
        toRegister.setClickable(true);
        TextView toFindPassword = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_email_forget");
        toFindPassword.setClickable(true);
        // Stays clickable but is hidden below when social login is off, so the callback cannot be
        // reached then.
        final TextView backLog = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_email_goto_social");
        backLog.setClickable(true);
        if (!GlobalConfig.getInstance().isSocailLoginOpen()) {///未开启三方登录，不显示返回三方登录入口
            backLog.setVisibility(View.GONE);
        }
        Button loginButton = (Button) ResourceUtils.getViewByParent(view, "R.id.ug_email_btn_login");

        backLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoSocial();
                }
            }
        });

        toRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoRegister();
                }
            }
        });

        toFindPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoFindPassword();
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from checkEmpty ends the click, so the email is checked before the
                // password and only the first empty field is reported.
                if (UGActivityHelper.checkEmpty(activity, txtEmail, "R.string.ug_email_not_empty")) {
                    return;
                }
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_not_empty")) {
                    return;
                }

                doLogin();
            }
        });
        return view;
    }
    private void doLogin() {
        showLoading();
        // Values are read from the fields when the request starts; the result comes back through
        // the listener, possibly off the main thread.
        UserApi.login(txtEmail.getText().toString(), txtPassword.getText().toString(), DeviceUtils.getDeviceID(activity), new IApiListener<UGUser>() {
            @Override
            public void onFailed(int code, String msg) {
                Log.e("UGSDK", "doLogin failed. code:" + code + ";msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // R_CODE_FAIL shows the server message as is; other codes fall back to the
                        // generic login-failed text.
                        if(code == ApiRequest.R_CODE_FAIL){
                            ResourceUtils.showTip(activity, msg);
                        }else{
                            ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                        }

                    }
                });
            }

            @Override
            public void onSuccess(final UGUser data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The host is told before the account is saved and the SDK is notified.
                        if (flowCallback != null) {
                            flowCallback.onEmailLoginSuccess();
                        }
                        // Reads the fields again at success time, so any edit made while the
                        // request ran is what gets stored.
                        EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(txtEmail.getText().toString(), txtPassword.getText().toString()));
                        SDKManager.getInstance().onLoginSuccess(Constants.LoginType.Email, data);
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the stored account replaces whatever the user had typed; with
        // no stored account the fields are left alone.
        UGEmailAccount account = EmailAccountStore.getInstance().getEmailAccount();
        if (account != null) {
            txtEmail.setText(account.getEmail());
            txtPassword.setText(account.getPassword());
        }
        super.onResume();
    }

    /**
     * Implemented by the host activity to move between screens; onEmailLoginSuccess carries no
     * user because the SDK is notified separately.
     */
    public interface IEmailLoginFlowCallback {
        void onEmailLoginGotoFindPassword();

        void onEmailLoginGotoSocial();

        void onEmailLoginGotoRegister();

        void onEmailLoginSuccess();
    }
}
