/*
 * Server calls for the purchase flow: creating an order before payment, and checking it afterwards
 * with a purchase token. Both build on ApiRequest and parse the reply's data object into a result
 * object for the caller's listener. Order creation also reports its start, its raw success reply
 * and its failure to SDKManager hooks, always before the listener hears of the outcome.
 */
package com.ug.sdk.api.impl;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.IResponseCallback;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGOrderCompleteResult;
import com.ug.sdk.data.UGOrderResult;
import com.ug.sdk.service.SDKManager;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderApi {

    public static void createOrder(UGOrder order, String uid, String deviceID, final IApiListener<UGOrderResult> listener){
        // Fires before the request is built or sent, so it runs even when the request later fails.
        SDKManager.getInstance().onSdkCreateOrder();
        // channelID is fixed at "0". Null or empty order fields such as extra are dropped by
        // addParam, and payType, orderType and price are turned into text by concatenation.
        new ApiRequest.Builder("/order/create").addParam("uid", uid)
                .addParam("channelID", "0")
                .addParam("deviceID", deviceID)
                .addParam("payType", "" + order.getPayType())
                .addParam("orderType", "" + order.getOrderType())
                .addParam("cpOrderID", order.getCpOrderID())
                .addParam("extra", order.getExtra())
                .addParam("payNotifyUrl", order.getPayNotifyUrl())
                .addParam("price", "" + order.getPrice())
                .addParam("currency", order.getCurrency())
                .addParam("productID", order.getProductID())
                .addParam("productName", order.getProductName())
                .addParam("productDesc", order.getProductDesc())
                .addParam("roleID", order.getRoleID())
                .addParam("roleName", order.getRoleName())
                .addParam("roleLevel", order.getRoleLevel())
                .addParam("serverID", order.getServerID())
                .addParam("serverName", order.getServerName())
                .addParam("vip", order.getVip()).build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Gets the raw reply before parsing, so this hook fires even when the data object
                // below turns out to be missing or incomplete.
                SDKManager.getInstance().onSdkCreateOrderSucceed(jsonObject);
                try {
                    JSONObject data = jsonObject.optJSONObject("data");

                    if(data == null) {
                        listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "createOrder failed. response parse failed");
                    } else {
                        UGOrderResult result = new UGOrderResult();
                        // getString throws when orderID, productID or realProductID is absent,
                        // which lands in the catch and reports R_CODE_RESPONSE_ERROR.
                        result.setOrderID(data.getString("orderID"));
                        result.setProductID(data.getString("productID"));
                        result.setRealProductID(data.getString("realProductID"));
                        listener.onSuccess(result);

                    }
                } catch (JSONException e) {
                    Log.e("UGSDK", "createOrder failed. response parse failed with exception.", e);
                    listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "createOrder failed. response parse failed");
                }

            }

            @Override
            public void onFailed(int code, String msg) {
                // The failure hook gets a fresh object holding the code and msg under those keys;
                // the listener then receives the same pair.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code",code);
                    jsonObject.put("msg",msg);
                }catch (Exception e){
                    e.printStackTrace();
                }
                SDKManager.getInstance().onSdkCreateOrderFailed(jsonObject);
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * 执行验证订单
     *
     * @param listener
     *        等待回调结果
     */
    public static void completeOrder(String uid, String orderID,String realProductID, String platformOrderID, String purchaseToken,final IApiListener<UGOrderCompleteResult> listener) {
        // Sends the order and product IDs with the platform order ID and purchase token; any empty
        // value is left out by addParam.
        new ApiRequest.Builder("/order/complete/google").addParam("uid", uid)
                .addParam("orderID", orderID)
                .addParam("realProductID", realProductID)
                .addParam("purchaseToken",purchaseToken)
                .addParam("platformOrderID",platformOrderID)
                .build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONObject data = jsonObject.optJSONObject("data");

                    if(data == null) {
                        listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "completeOrder failed. response parse failed");
                    } else {
                        UGOrderCompleteResult result = new UGOrderCompleteResult();
                        // Only checkState is read; getInt throws if it is missing or not numeric,
                        // which gives R_CODE_RESPONSE_ERROR.
                        result.setCheckState(data.getInt("checkState"));
                        listener.onSuccess(result);
                    }
                } catch (JSONException e) {
                    Log.e("UGSDK", "createOrder failed. response parse failed with exception.", e);
                    listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "createOrder failed. response parse failed");
                }

            }

            @Override
            public void onFailed(int code, String msg) {
                // Failures pass through unchanged, with no SDKManager hook, unlike createOrder.
                listener.onFailed(code, msg);
            }
        });
    }

}
