/*
 * Asks for an email address and requests a password reset code for it through
 * UserApi.sendEmailCodeForReset. While the request runs a loading indicator is shown, and the
 * result is handled on the main thread. On success a tip is shown and the address is passed to the
 * flow callback so the host can move to the next step. The register link is only forwarded to the
 * same callback.
 */
package com.ug.sdk.ui.activities.fragments;

import android.os.Bundle;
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

public class FindPasswordFragment extends BaseFragment {

    private EditText txtEmail;
    private IFindPasswordFlowCallback flowCallback;

    public void setFlowCallback(FindPasswordFragment.IFindPasswordFlowCallback callback) {
        flowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                ResourceUtils.getResourceID(activity, "R.layout.ug_layout_find_password"),
                container, false);

        txtEmail = (EditText) ResourceUtils.getViewByParent(view, "R.id.ug_find_email");
        TextView goRegister = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_find_goto_register");
        goRegister.setClickable(true);

        Button okButton = (Button) ResourceUtils.getViewByParent(view, "R.id.ug_find_btn_ok");

        goRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onFindPasswordGotoRegister();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field shows a tip and sends nothing.
                if (UGActivityHelper.checkEmpty(activity, txtEmail, "R.string.ug_email_not_empty")) {
                    return;
                }
                doSendEmailCode();
            }
        });

        return view;
    }

    private void doSendEmailCode() {
        showLoading();
        // An untyped listener is used because the success data is never read.
        UserApi.sendEmailCodeForReset(txtEmail.getText().toString(), new IApiListener() {
            @Override
            public void onFailed(int code, final String msg) {
                Log.d("UGSDK", "email code send failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Every failure shows the server message directly, with no generic
                        // fallback as on the login screen.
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
                        if (flowCallback != null) {
                            // The address is read from the field again at success time, not taken
                            // from the request.
                            flowCallback.onFindPasswordContinue(txtEmail.getText().toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * The host activity implements this and sets it; both actions are ignored while it is null.
     */
    public interface IFindPasswordFlowCallback {

        void onFindPasswordGotoRegister();

        void onFindPasswordContinue(String email);
    }


}
