/*
 * Callback for a web page load: one call when a page starts, one when it finishes.
 */
package com.ug.sdk.common.web;

public interface IWebPageListener {

    void onPageStarted();

    void onPageFinished();
}
