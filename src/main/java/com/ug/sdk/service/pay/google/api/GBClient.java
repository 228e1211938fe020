/*
 * Owns a single Play Billing client connection, reports its setup result to a GBClientListener,
 * and reconnects on its own whenever the service drops. connectBillingClient stores both
 * listeners, builds a fresh client and starts the connection with this object as the state
 * listener. onBillingSetupFinished then hands the ready client to onConnectSuccess. Purchase
 * updates do not pass through this class, because the PurchasesUpdatedListener is given straight
 * to the library client.
 */
package com.ug.sdk.service.pay.google.api;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ug.sdk.app.ApplicationHolder;
import com.ug.sdk.common.log.Log;

public class GBClient implements BillingClientStateListener {

    /**
     * Replaced on every connect. getBillingClient returns whichever instance is current, and that
     * instance may not be ready yet.
     */
    private BillingClient billingClient;

    /**
     * Kept so that the automatic reconnect can rebuild the client with the same listeners.
     */
    private PurchasesUpdatedListener updatedListener;

    private GBClientListener clientListener;

    public interface GBClientListener {

        void onConnectSuccess(BillingClient billingClient);

        void onConnectFailed();
    }

    /**
     * 初始化 billingClient
     */
    public void connectBillingClient(Context context, GBClientListener listener, PurchasesUpdatedListener updatedListener) {
        Log.d("UGSDK", "GoogleBillingClient connectBillingClient called");
        this.updatedListener = updatedListener;
        this.clientListener = listener;
        // Each call builds a new client and replaces the field, ending the old one's connection.
        // The library's build() requires enablePendingPurchases.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = BillingClient.newBuilder(context)
                .setListener(updatedListener)
                .enablePendingPurchases()
                .build();
        // A newly built client is not yet connected, so startConnection normally runs here, and
        // its outcome arrives in onBillingSetupFinished.
        if (!billingClient.isReady()) {
            Log.d("UGSDK", "GoogleBillingClient: start connection...");
            billingClient.startConnection(this);
        }
    }

    /**
     * 关闭 billingClient
     */
    public void disconnectBillingClient(Context context) {
        Log.d("UGSDK", "GoogleBillingClient disconnectBillingClient called");
        // Only a ready client is ended, and the context argument is not used. getBillingClient
        // still returns the closed instance afterwards.
        if (billingClient.isReady()) {
            Log.d("UGSDK", "GoogleBillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * 检查 billingClient 是否已连接
     */
    public boolean isClientConnected() {
        // Null-safe, so it can be called before the first connect.
        return billingClient != null && billingClient.isReady();
    }

    /**
     * 与结算服务断开连接，重新连接
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d("UGSDK", "GoogleBillingClient onBillingServiceDisconnected called");
        // Reconnects with the application context rather than an activity and builds a whole new
        // client, which ends the old one. Any BillingClient handed out earlier is therefore stale.
        // Each disconnect triggers a new attempt right away.
        connectBillingClient(ApplicationHolder.getCurrApplication(),
                this.clientListener, this.updatedListener);
    }

    /**
     * 连接建立完成，通知连接结果
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int resultCode = billingResult.getResponseCode();
        Log.d("UGSDK", "GoogleBillingClient onBillingSetupFinished: " + resultCode + " " + billingResult.getDebugMessage());

        // Any non-OK code, for example BILLING_UNAVAILABLE, reports onConnectFailed here without a
        // retry.
        if (resultCode == BillingClient.BillingResponseCode.OK) {
            if (clientListener != null) {
                clientListener.onConnectSuccess(billingClient);
            }
        } else {
            if (clientListener != null) {
                clientListener.onConnectFailed();
            }
        }
    }
}
