/*
 * Declares the callbacks that deliver results of initialization, login, payment, SKU queries,
 * logout and exit. It also declares hooks around server order creation and the server login check.
 * Failure callbacks carry an integer code and a message, and several server hooks receive the raw
 * JSON reply.
 */
package com.ug.sdk;

import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGUser;

import org.json.JSONObject;

/**
 * SDK初始化、登录、支付回调接口
 */

public interface UGSDKListener {

    void onInitSuccess(String result);

    void onInitFailed(int errorCode, String msg);

    void onLoginSuccess(UGUser user);

    void onLoginFailed(int errorCode, String msg);

    void onLoginClickType(String msg);

    void onPaySuccess(UGOrder order);

    void onAutoLogin();

    void onAllQuerySkuDetails(String skuDetails);

    void onExitSuccess();

    void onLogout();

    void onPayFailed(int errorCode, String message);

    void onUpgradeSuccess(UGUser user);

    void onSdkCreateOrder();

    void onSdkCreateOrderSucceed(JSONObject response);

    void onSdkCreateOrderFailed(JSONObject response);

    void onSDKServerCheck();

    void onSDKServerCallback(JSONObject response);

}
