/*
 * Pay component built on the Play Billing Library. A pay records the order and activity and
 * connects the billing client if needed, resuming from onConnectSuccess. It then looks up the SKU,
 * refuses to launch while an unconsumed purchase of that SKU exists, and otherwise launches the
 * billing flow. Results arrive in onPurchasesUpdated; purchased items are verified on the server
 * and consumed only when the returned check state is known. checkOrders runs the same verification
 * on owned purchases, and processingOrder and orderChecking keep a pay and a check from
 * overlapping.
 */
package com.ug.sdk.service.pay.google;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.OrderApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGOrderCompleteResult;
import com.ug.sdk.plugin.analytics.UGAnalytics;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.pay.IPayComponent;
import com.ug.sdk.service.pay.UGPayManager;
import com.ug.sdk.service.pay.google.api.GBApi;
import com.ug.sdk.service.pay.google.api.GBClient;
import com.ug.sdk.ui.widgets.ConfirmDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public class GBPay implements IPayComponent,
                                PurchasesUpdatedListener,
                                GBClient.GBClientListener{


    /**
     * Created with the component; init, pay or checkOrders connect it when it is not connected.
     */
    private GBClient client;

    /**
     * Held weakly so the component does not keep the activity alive. A pay whose activity is
     * collected still gets its result; one still waiting on the connection fails.
     */
    private WeakReference<Activity> payActivity;

    /**
     * Set while checkOrders is verifying owned purchases, which blocks pay and a second check. The
     * first onPaySuccess or onPayFailed call clears it.
     */
    private volatile boolean orderChecking;

    /**
     * Order of the user-started pay in progress. While it is non-null, checkOrders and another pay
     * are refused; it is cleared when the pay reports its result.
     */
    private UGOrder processingOrder;

    /**
     * Set when pay has to connect first. Either connect callback clears it, and then resumes the
     * pay or fails it.
     */
    private volatile boolean payAfterInit;

    public GBPay() {
        client = new GBClient();
    }

    /**
     * Called from the SKU-details callback. With no unconsumed purchase of this SKU, the billing
     * flow is launched with the server's order ID. Otherwise the current pay is ended as failed at
     * once, and the player is either told the purchase is pending or asked whether to verify and
     * consume the owned one.
     */
    private void checkBeforePay(final Activity activity, final SkuDetails skuDetails){

        if (!client.isClientConnected()){
            Log.e("UGSDK", "checkBeforePay failed: BillingClient is not ready.");
            onPayFailed();
            return;
        }

        Log.d("UGSDK", "checkBeforePay: begin");

        final Purchase purchase = GBApi.queryUnConsumedPurchase(client.getBillingClient(), skuDetails.getSku());

        if (purchase == null){
            Log.d("UGSDK", "checkBeforePay: no history unconsumed purchase order");

            //没有未消耗的该商品历史订单，可以安全的发起购买
            GBApi.launchBillingFlow(client.getBillingClient(), activity, processingOrder.getOrderResult().getOrderID(), skuDetails);
            return;
        }

        //终止本次启动的支付事件
        onPayFailed();

        // A pending purchase cannot be verified or consumed yet, so only a tip is shown.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
            //支付请求等待中，提示玩家
            ResourceUtils.showTip(activity, "R.string.ug_pending_order_checked");
            return;
        }

        //如果有未消耗的历史订单，提醒玩家是否需要检查历史订单
        ConfirmDialog dialog = new ConfirmDialog(activity, ResourceUtils.getString(activity, "R.string.ug_owned_order_check"));
        // This recovery runs outside the pay that was just failed: its outcome only shows a tip
        // and never reaches UGPayManager.
        dialog.setListener(new ConfirmDialog.IConfirmListener() {
            @Override
            public void onCancel() {
                //取消检查，用户不想处理
                Log.w("UGSDK", "checkBeforePay canceled");
            }

            @Override
            public void onConfirm() {
                //点击确认，代表这一次的历史订单需要进行一次后端核账+消耗
                completeOrder(purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase, new GBApi.GBConsumeListener() {
                    @Override
                    public void onFailed() {
                        Log.d("UGSDK", "checkBeforePay failed. last payment complete failed. orderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        ResourceUtils.showTip(activity, "R.string.ug_owned_order_checked_failed");
                    }

                    @Override
                    public void onSuccess(String purchaseToken) {
                        Log.d("UGSDK", "checkBeforePay success. last payment complete. orderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        ResourceUtils.showTip(activity, "R.string.ug_owned_order_checked");
                    }
                });
            }
        });

        dialog.show();

    }

    /**
     * Needs a logged-in user, because the uid is read from SDKManager. The verification reply is
     * handled on the UI thread through ResourceUtils.runOnUIThread. listener may be null.
     */
    private void completeOrder(String localOrderID, final Purchase purchase, final GBApi.GBConsumeListener listener) {
        //解析一些必要信息，进行后端订单核账
        String sku = (purchase.getSkus() == null || purchase.getSkus().size() == 0) ? "0" : purchase.getSkus().get(0);
        Log.d("UGSDK", "begin to complete order for purchase:" + sku + ";state:" + purchase.getPurchaseState() + ";orderID:" + purchase.getOrderId() + ";local OrderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId() + ";token:" + purchase.getPurchaseToken());

        // The SKU sent is the purchase's first one: SKUs [a, b] are verified as a, and a null or
        // empty list sends "0". The Play order ID and the purchase token go along with it.
        OrderApi.completeOrder(SDKManager.getInstance().getLoginedUser().getUid(), localOrderID, sku, purchase.getOrderId(), purchase.getPurchaseToken(), new IApiListener<UGOrderCompleteResult>() {
            @Override
            public void onFailed(int code, String msg) {
                Log.e("UGSDK", "completeOrder failed . code:" + code + "; msg:" + msg);
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null-checked here; the consume branch below passes listener on as it is.
                        if (listener != null){
                            listener.onFailed();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final UGOrderCompleteResult data) {
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        //订单核账成功
                        //检查订单返回结果，若返回结果为未知，不会消耗
                        Log.d("UGSDK", "completeOrder success. checkState:" + data.getCheckState());
                        // The unknown state leaves the purchase unconsumed and reports
                        // failure, so a later checkOrders meets it again.
                        if (data.getCheckState() != Constants.OrderCheckResult.UNKNOWN){
                            // Consuming lets the SKU be bought again, which is why checkBeforePay
                            // refuses a new purchase while an unconsumed one exists.
                            GBApi.consumePurchase(client.getBillingClient(), purchase.getPurchaseToken(), listener);
                        }else{
                            Log.e("UGSDK", "completeOrder success. but check state is unknown, wait for next check");
                            if (listener != null){
                                listener.onFailed();
                            }
                        }

                    }
                });

            }
        });
    }

    /**
     * True only while a user-started pay is in progress.
     */
    private boolean isNormalPay(){
        return processingOrder != null;
    }

    /**
     * Clears the check flag first. Failure is reported with code -1 only while a user pay is in
     * progress; during a check it is only logged.
     */
    private void onPayFailed(){
        if (orderChecking){
            orderChecking = false;
        }

        if (isNormalPay()){
            onPayFailed(-1, "sdk pay failed.");
        }else{
            Log.e("UGSDK", "sdk check failed order. pay failed. ");
        }
    }

    /**
     * Clearing processingOrder first lets the next pay or check start. USER_CANCELED calls this
     * directly, so it reports even when no pay is in progress.
     */
    private void onPayFailed(int code, String msg){
        processingOrder = null;
        UGPayManager.getInstance().onPayFailed(code, msg);
    }

    /**
     * The order is taken out of processingOrder before it is reported, so a new pay started from
     * the success callback is not rejected.
     */
    private void onPaySuccess(){
        if (orderChecking){
            orderChecking = false;
        }

        if (isNormalPay()){
            UGOrder order = processingOrder;
            processingOrder = null;
            UGPayManager.getInstance().onPaySuccess(order);
        }else{
            Log.d("UGSDK", "sdk check failed order. pay success. ");
        }
    }

    /**
     * Only PURCHASED and PENDING states are acted on; other states are skipped. Each PURCHASED
     * entry is verified separately, and each result calls onPaySuccess or onPayFailed on its own.
     */
    private void processPurchases(List<Purchase> purchases) {
        Log.d("UGSDK", "processPurchases: " + purchases.size() + " purchase(s)");

        try {
            for (final Purchase purchase : purchases){
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                    completeOrder(purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase, new GBApi.GBConsumeListener() {
                        @Override
                        public void onFailed() {
                            Log.d("UGSDK", "processPurchases completeOrder failed. last payment complete. orderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            onPayFailed();
                        }

                        @Override
                        public void onSuccess(String purchaseToken) {
                            Log.d("UGSDK", "processPurchases completeOrder success. last payment complete. orderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            onPaySuccess();
                        }
                    });
                }else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
                    // The tip needs a live activity. With none, because no pay ran yet or the
                    // activity was collected, the pending purchase is only logged.
                    if (payActivity != null && payActivity.get() != null){
                        ResourceUtils.showTip(payActivity.get(), "R.string.ug_pending_order_checked");
                    }else{
                        Log.d("UGSDK", "you have a pending order. google order id:" + purchase.getOrderId());
                    }

                    onPayFailed();

                }
            }
        }catch (Exception e){
            // Any exception in the loop ends the current pay or check as failed.
            e.printStackTrace();
            onPayFailed();
        }
    }


    /**
     * synchronized like pay, init, getSkuDetails and destroy, so these do not interleave. A check
     * is skipped while a pay or another check runs. When the client is not connected, this call
     * only starts the connection: onConnectSuccess resumes only a waiting pay, so the check
     * happens on the next call.
     */
    @Override
    public synchronized void checkOrders(Activity activity) {

        if (processingOrder != null){
            Log.w("UGSDK", "checkOrders ignored. now is paying.");
            return;
        }

        if (orderChecking){
            Log.w("UGSDK", "checkOrders ignored. now is checking");
            return;
        }

        if (!client.isClientConnected()){

            Log.d("UGSDK", "billingClient not ready. connect first. ignore this checking.");
            client.connectBillingClient(activity,this, this);
            return;
        }

        // Stays set after this method returns until the asynchronous verification reports, and pay
        // is refused in the meantime.
        orderChecking = true;

        List<Purchase> purchases = GBApi.queryPurchases(client.getBillingClient());

        if (purchases != null && purchases.size() > 0) {
            processPurchases(purchases);
        }else{
            // Nothing to verify, so the flag is released at once.
            orderChecking = false;
            Log.d("UGSDK", "checkOrders: no purchases need recover.");
        }
    }

    @Override
    public synchronized void destroy(Context context) {
        // Only disconnects the client; the flags and processingOrder are not reset here.
        client.disconnectBillingClient(context);
    }

    @Override
    public synchronized void getSkuDetails(List productList) {
        // A failed lookup goes through onPayFailed, which reports a pay failure only if a user pay
        // is in progress. Successful lookups are ignored.
        GBApi.allQuerySkuDetails(client.getBillingClient(), productList, new GBApi.GBQuerySkuDetailListener() {
            @Override
            public void onFailed() {
                onPayFailed();
            }

            @Override
            public void onSuccess(SkuDetails details) {

            }
        });
    }

    @Override
    public synchronized void init(Context context) {
        // This object is passed as both the purchases-updated listener and the connection
        // listener.
        client.connectBillingClient(context, this, this);
    }

    /**
     * A connection failure matters only to a pay waiting on it. A connection started by
     * checkOrders is dropped without any report.
     */
    @Override
    public void onConnectFailed() {
        //连接失败
        if (payAfterInit){
            //需要失败消息回调
            payAfterInit = false;
            onPayFailed();
        }
    }

    @Override
    public void onConnectSuccess(BillingClient billingClient) {
        //启动支付
        if (payAfterInit){
            payAfterInit = false;
            // pay set payActivity before it asked for the connection, so the reference is non-null
            // here; only the activity it points to may be gone.
            if (payActivity.get() == null){
                onPayFailed();
                return;
            }
            // pay() rejects the call while an order is set, so hand the pending order over
            UGOrder order = processingOrder;
            processingOrder = null;
            pay(payActivity.get(), order);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        //每次启动lunch,或者lunch失败后都会在这里收到回调
        if (billingResult == null) {
            Log.e("UGSDK", "onPurchasesUpdated: null BillingResult");
            onPayFailed();
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String responseMsg = billingResult.getDebugMessage();
        Log.d("UGSDK", "onPurchasesUpdated: responseCode:" + responseCode + "; msg:" + responseMsg);
        // OK sends the purchases down the same verification path that checkOrders uses.
        // USER_CANCELED reports code 1 directly. Every other code goes through onPayFailed: code
        // -1 during a pay, only a log otherwise.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    Log.d("UGSDK", "onPurchasesUpdated: null purchase list");
                    onPayFailed();
                } else {
                    //支付回调成功
                    processPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("UGSDK", "onPurchasesUpdated: User canceled the purchase");
                onPayFailed(1, "sdk pay canceled");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.w("UGSDK", "onPurchasesUpdated: The user already owns this item");
                onPayFailed();
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                onPayFailed();
                Log.e("UGSDK", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            default:
                Log.e("UGSDK", "onPurchasesUpdated unknown type error.");
                onPayFailed();
        }

    }

    /**
     * While another pay is in progress, the call returns without reporting any result for the
     * rejected order.
     */
    @Override
    public synchronized void pay(final Activity activity, UGOrder order) {

        Log.d("UGSDK", "GBPay pay start...");

        if (processingOrder != null){
            Log.w("UGSDK", "pay canceled. a pay task already in process. productId:" + order.getProductID());
            return;
        }

        // During a check the player is told to retry, and no failure is reported for this order.
        if (orderChecking){
            Log.w("UGSDK", "google pay now is checking order, please retry later.");
            Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_pay_checking"), Toast.LENGTH_LONG).show();
            return;
        }

        UGAnalytics.getInstance().onPurchaseBegin(order);

        // The activity and order are recorded before connecting, so onConnectSuccess can resume
        // this pay with them.
        payActivity = new WeakReference<>(activity);
        processingOrder = order;

        if (!client.isClientConnected()){

            Log.d("UGSDK", "billingClient not ready. connect first, and pay will be called after connected");

            payAfterInit = true;
            client.connectBillingClient(activity,this, this);
            return;
        }

        // Cleared here so that a later connect callback does not resume this pay again.
        payAfterInit = false;
        // The SKU looked up is the server-assigned real product ID from the order result, not
        // order.getProductID().
        Log.d("UGSDK", "google pay begin. productID:" + order.getOrderResult().getRealProductID());

        //查询关联产品的具体信息
        GBApi.querySkuDetails(client.getBillingClient(), order.getOrderResult().getRealProductID(), new GBApi.GBQuerySkuDetailListener() {
            @Override
            public void onFailed() {
                onPayFailed();
            }

            @Override
            public void onSuccess(SkuDetails details) {
                //检查当前商品是否有历史未消耗订单，如果有，不进行支付
                checkBeforePay(activity, details);
            }
        });
    }


}
