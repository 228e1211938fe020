/*
 * Receives the server's full JSON reply on success, or a code with a message.
 */
package com.ug.sdk.api;

import org.json.JSONObject;

public interface IResponseCallback {
    void onSuccess(JSONObject jsonObject);
    void onFailed(int code, String msg);
}
