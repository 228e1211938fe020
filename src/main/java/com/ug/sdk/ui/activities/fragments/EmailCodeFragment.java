/*
 * Inflates the code screen from resources looked up by name and turns its two actions into
 * callback calls. Confirming checks that the field is not empty and passes on the trimmed code;
 * going back reports the back step. The fragment holds no flow state of its own; the hosting flow
 * sets the callback and decides what each call means.
 */
package com.ug.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.ui.base.BaseFragment;
import com.ug.sdk.ui.utils.UGActivityHelper;

/**
 * The code step shared by register, reset password and visitor upgrade: the code sent by email is
 * handed to the flow callback.
 */
public class EmailCodeFragment extends BaseFragment {

    /**
     * Set by the hosting flow; while it is null, both actions do nothing.
     */
    private IEmailCodeFlowCallback flowCallback;

    public void setFlowCallback(IEmailCodeFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity is inherited from BaseFragment. attachToRoot is false because the fragment
        // manager adds the returned view itself.
        View layout = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_email_code"), container, false);

        final EditText txtCode = (EditText) ResourceUtils.getViewByParent(layout, "R.id.ug_email_code");
        Button btnOk = (Button) ResourceUtils.getViewByParent(layout, "R.id.ug_email_code_btn_ok");
        TextView txtBack = (TextView) ResourceUtils.getViewByParent(layout, "R.id.ug_email_code_back");
        // Lets the plain TextView act as the back button.
        txtBack.setClickable(true);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or whitespace-only code shows the tip and stops here.
                if (UGActivityHelper.checkEmpty(activity, txtCode, "R.string.ug_code_not_empty")) {
                    return;
                }
                if (flowCallback != null) {
                    // Trimmed, so surrounding spaces never reach the callback, e.g. " 1234 " is
                    // passed as "1234".
                    flowCallback.onEmailCodeVerify(txtCode.getText().toString().trim());
                }
            }
        });

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onEmailCodeBack();
                }
            }
        });

        return layout;
    }

    /**
     * Implemented by the flow that owns this step; onEmailCodeVerify always gets a non-empty,
     * trimmed code.
     */
    public interface IEmailCodeFlowCallback {
        void onEmailCodeBack();

        void onEmailCodeVerify(String code);
    }
}
