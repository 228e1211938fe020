/*
 * Typed result callback: a parsed value on success, or an R_CODE with a message.
 */
package com.ug.sdk.api;

public interface IApiListener<T> {
    void onSuccess(T result);
    void onFailed(int code, String msg);
}
