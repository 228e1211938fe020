/*
 * Shows the social and visitor login buttons, each hidden when GlobalConfig disables that login
 * type. A click reports the type name to SDKManager and starts UGLoginManager.login with this
 * fragment as the result listener. Results come back through onLoginSuccess and onLoginFailed and
 * are passed on to the flow callback. The email link only asks the host to switch screens.
 */
package com.ug.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.ILoginResultListener;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.ui.base.BaseFragment;

public class LoginFragment extends BaseFragment implements ILoginResultListener {

    private ILoginFlowCallback flowCallback;

    public void setFlowCallback(LoginFragment.ILoginFlowCallback callback) {
        flowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                ResourceUtils.getResourceID(activity, "R.layout.ug_layout_login"),
                container,
                false);

        Button googleButton = (Button) ResourceUtils.getViewByParent(view, "R.id.ug_btn_google");
        Button fbButton = (Button) ResourceUtils.getViewByParent(view, "R.id.ug_btn_fb");
        Button vLoginBtn = (Button) ResourceUtils.getViewByParent(view, "R.id.ug_btn_visitor");
        TextView emailLoginTv = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_tv_goto_email");
        emailLoginTv.setClickable(true);

        // The login manager is initialized with the activity before any button can start a login.
        UGLoginManager.getInstance().init(activity);


        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported to the SDK before the login starts.
                SDKManager.getInstance().onClickLoginType("Google");
                UGLoginManager.getInstance().login(activity, Constants.LoginType.Google, LoginFragment.this);
            }
        });
        // Listeners are attached either way; a disabled type is hidden, so it cannot be clicked.
        if (!GlobalConfig.getInstance().isGoogleLoginOpen())
            googleButton.setVisibility(View.GONE);

        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKManager.getInstance().onClickLoginType("Facebook");
                UGLoginManager.getInstance().login(activity, Constants.LoginType.Facebook, LoginFragment.this);
            }
        });
        if (!GlobalConfig.getInstance().isFacebookLoginOpen())
            fbButton.setVisibility(View.GONE);

        vLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKManager.getInstance().onClickLoginType("Visitor");
                UGLoginManager.getInstance().login(activity, Constants.LoginType.Visitor, LoginFragment.this);
            }
        });
        if (!GlobalConfig.getInstance().isVisitorLoginOpen())
            vLoginBtn.setVisibility(View.GONE);

        emailLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onSocailLoginGotoEmail();
                }
            }
        });
        if (!GlobalConfig.getInstance().isEmailLoginOpen())
            emailLoginTv.setVisibility(View.GONE);

        return view;
    }

    /**
     * Passes the user straight to the host; this fragment does not notify the SDK of the login
     * itself.
     */
    @Override
    public void onLoginSuccess(UGUser user) {
        if (flowCallback != null) {
            flowCallback.onSocailLoginSuccess(user);
        }
    }

    @Override
    public void onLoginFailed(int type, int code, String msg) {
        if (flowCallback != null) {
            flowCallback.onSocailLoginFailed(type, code, msg);
        }
    }

    /**
     * Set by the host activity; results arriving while it is null are dropped.
     */
    public interface ILoginFlowCallback {
        void onSocailLoginFailed(int type, int code, String msg);

        void onSocailLoginSuccess(UGUser user);

        void onSocailLoginGotoEmail();
    }
}
