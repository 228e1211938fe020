/*
 * Front end for payments. It holds one pay component, a GBPay, forwards init, SKU queries, order
 * checks and teardown to it, and relays its results to SDKManager. A pay first creates an order on
 * the server through OrderApi and attaches the returned order result. Only then is the order
 * handed to the component on the UI thread. The payReady flag gates failed-order checks:
 * onEnterGame or setReady set it and destory clears it, so checks are skipped until the game has
 * been entered.
 */
package com.ug.sdk.service.pay;

import android.app.Activity;
import android.content.Context;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.OrderApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGOrderResult;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.pay.google.GBPay;

import java.util.List;

/**
 * 支付总管理器
 * */
public class UGPayManager {
    /**
     * Created on the first getInstance call and reused afterward.
     */
    private static UGPayManager instance;

    /**
     * The single component that pay, init, SKU queries, checks and teardown all delegate to.
     */
    private IPayComponent currPayComponent = new GBPay();

    /**
     * volatile so that a write made on one thread is seen by the next read on another.
     */
    private volatile boolean payReady;

    private UGPayManager() {
    }

    public static UGPayManager getInstance() {
        if (instance == null) {
            instance = new UGPayManager();
        }

        return instance;
    }

    /**
     * Returns without checking until payReady is set. Exceptions from the component are printed
     * and swallowed, so the caller never sees them.
     */
    public void checkFailedOrders(Activity activity){

        if (!payReady){
            Log.d("UGSDK", "pay component now not ready. just ignore check in onResume");
            return;
        }

        try{
            currPayComponent.checkOrders(activity);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Readiness is cleared before teardown, so checks stop even if the component's destroy throws.
     * The component is replaced by a fresh one only when destroy returns normally, so a later init
     * or pay starts anew.
     */
    public void destory(Context context){
        payReady = false;
        try{
            currPayComponent.destroy(context);
            currPayComponent = new GBPay();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Passed straight to the component; no result comes back through this manager.
     */
    public void getSkuDetails(List productList){
        currPayComponent.getSkuDetails(productList);
    }

    /**
     * Init failures are only printed. GBPay's pay and checkOrders each start the connection
     * themselves if the client is not connected.
     */
    public void init(Context context){
        try{
            currPayComponent.init(context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isReady(){
        return payReady;
    }

    /**
     * Readiness is set before the check, so the checkFailedOrders call right below is not skipped.
     */
    public void onEnterGame(Activity activity) {
        Log.d("UGSDK", "begin to query purchases on enter game");
        try{
            payReady = true;
            checkFailedOrders(activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onPayFailed(int code, String msg) {
        Log.e("UGSDK", "UGPayManager:sdk pay failed. code:" + code + "; msg:" + msg);
        // The incoming code is only logged: SDKManager receives code 1 whatever code arrived,
        // including -1 from the component.
        SDKManager.getInstance().onPayFailed(1, msg);
    }

    public void onPaySuccess(UGOrder order) {
        // order.getOrderResult() must be non-null here; pay sets it before the component is
        // started.
        Log.d("UGSDK", "UGPayManager:sdk pay success.orderID:" + order.getOrderResult().getOrderID());
        SDKManager.getInstance().onPaySuccess(order);
    }

    /**
     * 开始支付对外接口
     * */
    public void pay(final Activity activity, final UGOrder order, UGUser user){
        //1. 创建订单
        try{
            // user must be non-null. A null user throws inside the try and is reported to
            // SDKManager as a pay failure with the exception message.
            OrderApi.createOrder(order, user.getUid(), DeviceUtils.getDeviceID(activity), new IApiListener<UGOrderResult>() {
                @Override
                public void onFailed(final int code, final String msg) {
                    Log.e("UGSDK", "pay failed. createOrder failed. code:" + code + ";msg:" + msg);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // R_CODE_FAIL shows the server's message; any other code shows the
                            // generic create-order-failed tip. SDKManager gets code 1 in both
                            // cases.
                            if (code == ApiRequest.R_CODE_FAIL){
                                ResourceUtils.showTip(activity, msg);
                            }else{
                                ResourceUtils.showTip(activity, "R.string.ug_create_order_failed");
                            }

                            SDKManager.getInstance().onPayFailed(1, msg);
                        }
                    });
                }

                @Override
                public void onSuccess(final UGOrderResult orderResult) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //2. 启动对应的支付子模块
                            order.setOrderResult(orderResult);
                            // The component receives the order only after the order result is
                            // attached, because GBPay reads the real product ID and the order ID
                            // from it.
                            currPayComponent.pay(activity, order);
                        }
                    });
                }
            });
        }catch (Exception e){

            Log.e("UGSDK", "pay failed. createOrder failed with exception. msg:" + e.getMessage());
            e.printStackTrace();
            SDKManager.getInstance().onPayFailed(1, e.getMessage());
        }
    }

    /**
     * Sets or clears readiness directly, without starting the check that onEnterGame runs.
     */
    public void setReady(boolean ready){
        payReady = ready;
    }
}
