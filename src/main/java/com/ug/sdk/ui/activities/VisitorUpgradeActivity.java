/*
 * Runs the visitor-to-email account upgrade as a stack of three fragments: the visitor screen, the
 * registration form reused as an upgrade form, and the email code screen. Each fragment reports
 * user actions through a flow callback that onAttachFragment wires to this activity, and the
 * activity pushes or pops fragments in reply. The email and password from the form are kept in
 * fields until the code screen supplies the code. All three are then sent with the logged-in user
 * to UserApi.upgrade, and on success the account is stored and the SDK is notified.
 */
package com.ug.sdk.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGEmailAccount;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.store.EmailAccountStore;
import com.ug.sdk.ui.activities.fragments.EmailCodeFragment;
import com.ug.sdk.ui.activities.fragments.RegisterFragment;
import com.ug.sdk.ui.activities.fragments.VisitorFragment;
import com.ug.sdk.ui.base.BaseFragmentActivity;

public class VisitorUpgradeActivity extends BaseFragmentActivity implements VisitorFragment.IVisitorFlowCallback, RegisterFragment.IRegisterFlowCallback, EmailCodeFragment.IEmailCodeFlowCallback {

    private VisitorFragment visitorFragment;
    private RegisterFragment upgradeFragment;
    private EmailCodeFragment emailCodeFragment;

    /**
     * Set in onGotoEmailVerify and read in doUpgrade, so they stay null unless the form step ran
     * before the code step.
     */
    private String email;
    private String password;
    /**
     * Set from the code screen just before doUpgrade; the listener's onFailed parameter of the
     * same name hides this field inside that callback.
     */
    private String code;

    /**
     * Runs for every fragment attached to this activity, including ones the fragment manager
     * restores itself, so each one gets its callback without going through onCreate.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof VisitorFragment) {
            ((VisitorFragment) fragment).setFlowCallback(this);
        }else if (fragment instanceof RegisterFragment) {
            ((RegisterFragment) fragment).setFlowCallback(this);
        }else if (fragment instanceof EmailCodeFragment) {
            ((EmailCodeFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        visitorFragment = findOrCreateFragment(VisitorFragment.class);
        upgradeFragment = findOrCreateFragment(RegisterFragment.class);
        // The setters store the text, so the upgrade wording applies even though the fragment's
        // view does not exist yet.
        upgradeFragment.setTitle(ResourceUtils.getString(VisitorUpgradeActivity.this, "R.string.ug_visitor_upgrade_title"));
        upgradeFragment.setButtonText(ResourceUtils.getString(VisitorUpgradeActivity.this, "R.string.ug_visitor_upgrade_btn"));
        upgradeFragment.setBackText(ResourceUtils.getString(VisitorUpgradeActivity.this, "R.string.ug_visitor_upgrade_cancel"));
        emailCodeFragment = findOrCreateFragment(EmailCodeFragment.class);

        // Only a fresh start pushes the first screen; after recreation the framework restores the
        // back stack, and pushing again would stack a duplicate.
        if (savedInstanceState == null) {
            push(visitorFragment);
        }
    }

    @Override
    public void onVisitorUpgradeAccount() {
        push(upgradeFragment);
    }

    @Override
    public void onVisitorContinued() {
        finish();
    }

    @Override
    public void onVisitorSwitchAccount() {
        // The activity is finished first, then the SDK logout is run.
        finish();
        SDKManager.getInstance().onLogout();
    }

    @Override
    public void onGotoEmailVerify(String email, String password) {
        this.email = email;
        this.password = password;
        push(emailCodeFragment);
    }

    @Override
    public void onGotoEmailLogin() {
        // The upgrade form sits directly above the visitor screen, so one pop goes back to it.
        fragmentManager.popBackStack();
    }

    @Override
    public void onEmailCodeBack() {
        // Pops back to the form; the stored email and password are overwritten when the form calls
        // onGotoEmailVerify again.
        fragmentManager.popBackStack();
    }

    @Override
    public void onEmailCodeVerify(String code) {
        this.code = code;
        doUpgrade();
    }

    private void doUpgrade() {
        UGUser user = SDKManager.getInstance().getLoginedUser();
        // Without a logged-in user there is nothing to upgrade, so a tip is shown and no request
        // or loading indicator starts.
        if (user == null) {
            ResourceUtils.showTip(this, "R.string.ug_upgrade_failed_no_login");
            return;
        }
        showLoading();
        UserApi.upgrade(user, email, password, code, new IApiListener<UGUser>() {
            @Override
            public void onFailed(int code, String msg) {
                Log.e("UGSDK", "doUpgrade failed. code:" + code + ";msg:" + msg);
                // The listener may be called off the main thread, so the UI work is posted back to
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // R_CODE_FAIL shows the server's own message; any other code shows the
                        // generic upgrade-failed text.
                        if(code == ApiRequest.R_CODE_FAIL){
                            ResourceUtils.showTip(VisitorUpgradeActivity.this, msg);
                        }else{
                            ResourceUtils.showTip(VisitorUpgradeActivity.this, "R.string.ug_upgrade_failed");
                        }
                    }
                });
            }

            @Override
            public void onSuccess(UGUser data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Finishes, then saves the email and password from the fields so the email
                        // login screen can prefill them, then reports the upgrade as an Email
                        // login type.
                        finish();
                        EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(email, password));
                        SDKManager.getInstance().onUpgradeSuccess(Constants.LoginType.Email, data);
                    }
                });
            }
        });
    }
}
