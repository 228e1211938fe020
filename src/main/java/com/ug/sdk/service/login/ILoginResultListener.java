/*
 * Login outcome: the user on success, or a type, a code and a message on failure.
 */
package com.ug.sdk.service.login;

import com.ug.sdk.data.UGUser;

public interface ILoginResultListener {

    void onLoginSuccess(UGUser user);

    void onLoginFailed(int type, int code, String msg);
}
