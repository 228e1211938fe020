/*
 * Shows the visitor screen with three choices: upgrade the account, switch account, or continue.
 * Each click is forwarded to the matching IVisitorFlowCallback method. The handlers read
 * flowCallback when they are clicked, so setFlowCallback works whether it is called before or
 * after onCreateView. With no callback set, every click is ignored.
 */
package com.ug.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.ui.base.BaseFragment;

public class VisitorFragment extends BaseFragment {

    private IVisitorFlowCallback flowCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and each view are looked up by resource name through ResourceUtils rather
        // than by generated ids.
        final View layout = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_visitor"), container, false);

        TextView txtSwitch = (TextView) ResourceUtils.getViewByParent(layout, "R.id.ug_visitor_switch");
        txtSwitch.setClickable(true);

        TextView txtContinue = (TextView) ResourceUtils.getViewByParent(layout, "R.id.ug_visitor_continue");
        txtSwitch.setClickable(true);

        Button btnUpgradeAccount = (Button) ResourceUtils.getViewByParent(layout, "R.id.ug_btn_upgrade");
        // The upgrade button forwards to onVisitorUpgradeAccount.
        btnUpgradeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onVisitorUpgradeAccount();
                }
            }
        });

        // The switch link forwards to onVisitorSwitchAccount.
        txtSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onVisitorSwitchAccount();
                }
            }
        });

        // The continue link forwards to onVisitorContinued.
        txtContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onVisitorContinued();
                }
            }
        });

        return layout;
    }

    public void setFlowCallback(IVisitorFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    /**
     * Implemented by the host, which decides where each of the three choices leads.
     */
    public interface IVisitorFlowCallback {
        void onVisitorUpgradeAccount();
        void onVisitorSwitchAccount();
        void onVisitorContinued();
    }
}
