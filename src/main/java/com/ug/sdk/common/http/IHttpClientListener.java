/*
 * Callback of an HTTP request: the answer's text, or a failure with no detail.
 */
package com.ug.sdk.common.http;

public interface IHttpClientListener {

    void onSuccess(String result);

    void onFail();
}
