/*
 * Contract of a login method: login receives the SDK's BaseFragmentActivity, with its fragments
 * and listeners, while logout takes any Activity.
 */
package com.ug.sdk.service.login;

import android.app.Activity;
import android.content.Context;

import com.ug.sdk.ui.base.BaseFragmentActivity;

public interface ILoginComponent {

    void init(Context context);

    void login(BaseFragmentActivity activity);

    void logout(Activity activity);
}
