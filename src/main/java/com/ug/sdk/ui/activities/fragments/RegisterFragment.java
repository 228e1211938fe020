/*
 * Collects an email address and a password typed twice, checks them, and requests a registration
 * code for that address through UserApi.sendEmailCodeForRegister. On success it passes the email
 * and password to the flow callback so the host can show the code screen; this fragment never
 * registers the account itself. The title, button and back-link texts can be replaced by the host,
 * which lets the same form serve as the upgrade form. Each text setter stores the value and
 * applies it either at once or when onCreateView builds the view.
 */
package com.ug.sdk.ui.activities.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.ui.base.BaseFragment;
import com.ug.sdk.ui.utils.UGActivityHelper;

public class RegisterFragment extends BaseFragment {

    private IRegisterFlowCallback registerFlowCallback;

    /**
     * Despite the name, this field holds the email address; it is sent as the address for the
     * code.
     */
    private EditText txtName;
    private EditText txtPassword;
    private EditText txtPassword2;

    private TextView titleView;
    private TextView backEmailView;
    private Button continueButton;

    /**
     * Text from the host kept until the view exists; null or empty means the layout's own text is
     * kept.
     */
    private String title;
    private String backTxt;
    private String buttonTxt;

    public void setFlowCallback(IRegisterFlowCallback callback) {
        this.registerFlowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                ResourceUtils.getResourceID(activity, "R.layout.ug_layout_register"),
                container, false);

        txtName = (EditText) ResourceUtils.getViewByParent(view, "R.id.ug_email_signup_username");
        txtPassword = (EditText) ResourceUtils.getViewByParent(view, "R.id.ug_email_signup_password");
        txtPassword.setTypeface(Typeface.DEFAULT);
        txtPassword2 = (EditText) ResourceUtils.getViewByParent(view, "R.id.ug_email_signup_password2");
        txtPassword2.setTypeface(Typeface.DEFAULT);

        titleView = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_email_reg_title");
        // Applies text that was set before the view was created; empty text leaves the layout's
        // default.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        backEmailView = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_email_goto_login");
        backEmailView.setClickable(true);
        if (!TextUtils.isEmpty(backTxt)) {
            backEmailView.setText(backTxt);
        }

        continueButton = (Button) ResourceUtils.getViewByParent(view, "R.id.ug_email_btn_signup");
        if (!TextUtils.isEmpty(buttonTxt)) {
            continueButton.setText(buttonTxt);
        }

        backEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (registerFlowCallback != null) {
                    registerFlowCallback.onGotoEmailLogin();
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order: email, password, then repeat, and the first empty
                // one stops the click.
                if (UGActivityHelper.checkEmpty(activity, txtName, "R.string.ug_email_not_empty")) {
                    return;
                }
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_not_empty")) {
                    return;
                }
                if (UGActivityHelper.checkEmpty(activity, txtPassword2, "R.string.ug_password_not_empty")) {
                    return;
                }
                // Both entries must match exactly; for example "abc" and "abc " differ, so the
                // request is not sent.
                if (!txtPassword.getText().toString().equals(txtPassword2.getText().toString())) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_password_not_match"), Toast.LENGTH_SHORT).show();
                    return;
                }
                doSendEmailCode();
            }
        });
        return view;
    }

    private void doSendEmailCode() {
        showLoading();
        // The request only sends a code to the address; the password stays on the device until the
        // host uses it.
        UserApi.sendEmailCodeForRegister(txtName.getText().toString(), new IApiListener() {
            @Override
            public void onFailed(int code, final String msg) {
                Log.d("UGSDK", "email code send failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Any failure shows the server message with no generic fallback.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(Object data) {
                Log.d("UGSDK", "email code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResourceUtils.showTip(activity, "R.string.ug_email_sent");
                        if (registerFlowCallback != null) {
                            // The email and password are read from the fields at success time and
                            // handed to the host, which keeps them for the code step.
                            registerFlowCallback.onGotoEmailVerify(txtName.getText().toString(), txtPassword.getText().toString());
                        }

                    }
                });
            }
        });
    }

    /**
     * Works before or after the view exists: the value is stored for onCreateView and also applied
     * at once if the view is already built.
     */
    public void setTitle(String txt) {
        this.title = txt;
        if (titleView != null) {
            titleView.setText(txt);
        }
    }

    public void setBackText(String txt) {
        this.backTxt = txt;
        if (backEmailView != null) {
            backEmailView.setText(txt);
        }
    }

    public void setButtonText(String txt) {
        this.buttonTxt = txt;
        if (continueButton != null) {
            continueButton.setText(txt);
        }
    }


    /**
     * onGotoEmailLogin serves as the back action, which the upgrade flow treats as a return to the
     * visitor screen.
     */
    public interface IRegisterFlowCallback {
        void onGotoEmailLogin();

        void onGotoEmailVerify(String email, String password);
    }
}
