/*
 * Shows a form where a new password is typed twice, checks it, and hands the result to a flow
 * callback set by the host. onCreateView inflates the layout by resource name, finds the fields
 * and wires two click handlers. The confirm button runs its checks in a fixed order, and only a
 * pair that passes reaches onResetPassword. The login link calls onResetPasswordGotoLogin. The
 * callback is optional: with none set, both handlers do nothing.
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
import android.widget.Toast;

import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.ui.base.BaseFragment;
import com.ug.sdk.ui.utils.UGActivityHelper;

public class ResetPasswordFragment extends BaseFragment {

    private IResetPasswordFlowCallback flowCallback;

    public void setFlowCallback(IResetPasswordFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity was set in BaseFragment.onAttach, which the fragment lifecycle runs before
        // onCreateView, so it is usable here.
        final View layout = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_reset_password"), container, false);

        final EditText txtPassword = (EditText) ResourceUtils.getViewByParent(layout, "R.id.ug_reset_password");
        final EditText txtPassword2 = (EditText) ResourceUtils.getViewByParent(layout, "R.id.ug_reset_password2");
        // Both fields are given the default typeface so they share the normal font, whatever the
        // layout's input type would apply.
        txtPassword.setTypeface(Typeface.DEFAULT);
        txtPassword2.setTypeface(Typeface.DEFAULT);

        final Button btnOk = (Button) ResourceUtils.getViewByParent(layout, "R.id.ug_reset_btn_ok");

        TextView txtGotoLogin = (TextView) ResourceUtils.getViewByParent(layout, "R.id.ug_reset_goto_login");
        txtGotoLogin.setClickable(true);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result from checkEmpty ends the click at once, so the first field is
                // checked before the second and the match test runs only when both are filled.
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_not_empty")) {
                    return;
                }

                if (UGActivityHelper.checkEmpty(activity, txtPassword2, "R.string.ug_password_not_empty")) {
                    return;
                }

                // The comparison is exact: it is case-sensitive and nothing is trimmed. For
                // example, "abc" against "abC" shows the mismatch toast and sends nothing.
                if (!txtPassword.getText().toString().equals(txtPassword2.getText().toString())) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_password_not_match"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (flowCallback != null) {
                    // Only the first field's text is passed, because by this point it equals the
                    // second.
                    flowCallback.onResetPassword(txtPassword.getText().toString());
                }
            }
        });

        txtGotoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onResetPasswordGotoLogin();
                }
            }
        });

        return layout;
    }

    public interface IResetPasswordFlowCallback {
        void onResetPassword(String password);
        void onResetPasswordGotoLogin();
    }
}
