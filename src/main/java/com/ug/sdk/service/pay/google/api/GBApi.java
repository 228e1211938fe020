/*
 * Static helpers that wrap a connected Play Billing client for one-time (INAPP) products: looking
 * up product details, starting a purchase, consuming a purchase token and listing owned purchases.
 * The lookup and consume results arrive asynchronously on the billing library's listeners and are
 * turned into plain success or failure callbacks on the small interfaces declared here. The caller
 * passes in the BillingClient on every call, so these methods keep no state of their own, and the
 * client must already be connected before any call (see GBClient). A typical order is
 * querySkuDetails for one product, then launchBillingFlow with the details it returned, then
 * consumePurchase with the token of the finished purchase.
 */
package com.ug.sdk.service.pay.google.api;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.service.SDKManager;

import java.util.ArrayList;
import java.util.List;

public class GBApi {

    /**
     * Callback for product-detail lookups. onFailed covers three cases alike: a null result, a
     * non-OK response code and an empty product list.
     */
    public interface GBQuerySkuDetailListener {

        void onSuccess(SkuDetails skuDetails);

        void onFailed();
    }

    /**
     * Callback for consumption. onSuccess hands back the token that was passed into
     * consumePurchase, not the token the library reports.
     */
    public interface GBConsumeListener {

        void onSuccess(String purchaseToken);

        void onFailed();
    }

    /**
     * 查询商品详情信息
     *
     * @param skuList 商品ID列表
     */
    public static void allQuerySkuDetails(BillingClient billingClient, List<String> skuList, GBQuerySkuDetailListener listener) {
        // Every ID in skuList is looked up as an INAPP product, and the whole list goes out in one
        // request.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                Log.d("UGSDK", "allQuerySkuDetails onSkuDetailsResponse called");
                Log.d("UGSDK", "list" + list);

                // Only the failure paths call the listener. On success the result goes to
                // SDKManager instead, so this method's listener only ever hears onFailed.
                if (billingResult == null) {
                    Log.e("UGSDK", "allQuerySkuDetails: null BillingResult");
                    if (listener != null) {
                        listener.onFailed();
                    }
                    return;
                }

                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                // Any code other than OK counts as failure, for example USER_CANCELED or
                // SERVICE_UNAVAILABLE.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.e("UGSDK", "onAllSkuDetailsResponse failed result.: " + responseCode + " " + debugMessage);
                    if (listener != null) {
                        listener.onFailed();
                    }
                } else {
                    Log.i("UGSDK", "onAllSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    // An OK response that carries no details, for example one for unknown IDs, is
                    // still reported as a failure.
                    if (null == list || list.size() == 0) {
                        Log.w("UGSDK", "onAllSkuDetailsResponse: null SkuDetails list");
                        if (listener != null) {
                            listener.onFailed();
                        }
                    } else {
                        // The currency comes from the first entry alone, and that single code is
                        // what SDKManager receives. The other entries are only counted in the log.
                        String currencyCode = list.get(0).getPriceCurrencyCode();
                        Log.i("UGSDK", "onSkuDetailsResponse: count " + list.size());
                        SDKManager.getInstance().onAllQuerySkuDetails(currencyCode);
                    }
                }
            }
        });
    }

    /**
     * 查询某一条指定的商品
     *
     * @param skuId 商品ID
     */
    public static void querySkuDetails(BillingClient billingClient, String skuId, GBQuerySkuDetailListener listener) {
        // The single ID is wrapped in a one-element list because the params builder takes a list
        // of SKUs.
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        Log.d("UGSDK", "querySkuDetailsAsync:" + skuId);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                Log.d("UGSDK", "querySkuDetails onSkuDetailsResponse called");
                Log.d("UGSDK", "list" + list);

                if (billingResult == null) {
                    Log.e("UGSDK", "querySkuDetails: null BillingResult");
                    if (listener != null) {
                        listener.onFailed();
                    }
                    return;
                }

                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.e("UGSDK", "onSkuDetailsResponse failed result.: " + responseCode + " " + debugMessage);
                    if (listener != null) {
                        listener.onFailed();
                    }
                } else {
                    Log.i("UGSDK", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    if (null == list || list.size() == 0) {
                        Log.w("UGSDK", "onSkuDetailsResponse: null SkuDetails list");
                        if (listener != null) {
                            listener.onFailed();
                        }
                    } else {
                        Log.i("UGSDK", "onSkuDetailsResponse: count " + list.size());
                        if (listener != null) {
                            // Only the first detail is delivered. With one ID requested, at most
                            // one matching detail is expected back.
                            listener.onSuccess(list.get(0));
                        }
                    }
                }
            }
        });
    }

    /**
     * 发起购买流程
     *
     * @param activity 购买发起Activity
     * @param detail   商品详情
     */
    public static void launchBillingFlow(BillingClient billingClient, Activity activity, String orderID, SkuDetails detail) {
        // detail must not be null, because its SKU is read before anything else happens.
        Log.d("UGSDK", "launchBillingFlow called. sku: " + detail.getSku());
        BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
        flowParams.setSkuDetails(detail);
        // The order ID travels in the flow's account-ID field, so it can be read back later from
        // the resulting Purchase's account identifiers and matched to the app's order.
        flowParams.setObfuscatedAccountId(orderID);
        BillingResult result = billingClient.launchBillingFlow(activity, flowParams.build());//返回的状态码，在 onPurchasesUpdated 中接收
        // The returned result only says whether the purchase screen could be shown. It is logged
        // and not passed on, so a launch failure shows up only in the log.
        Log.d("UGSDK", "launchBillingFlow: BillingResponse " + result.getResponseCode() + " " + result.getDebugMessage());
    }

    /**
     * 调用消费订单方法
     *
     * @param purchaseToken 调用 purchase.getPurchaseToken() 来获取 token
     */
    public static void consumePurchase(BillingClient billingClient, String purchaseToken, GBConsumeListener listener) {
        Log.d("UGSDK", "consumePurchase called");
        // Consuming a one-time product lets the user buy it again. Until consumption succeeds,
        // queryPurchases keeps reporting that purchase.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d("UGSDK", "consumePurchase result: " + responseCode + " " + debugMessage);
                // Only OK counts as success. Any other code, such as ITEM_NOT_OWNED for a token
                // that was already consumed, goes to onFailed.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    if (listener != null) {
                        listener.onSuccess(purchaseToken);
                    }
                } else {
                    Log.e("UGSDK", "consumePurchase failed. order consume failed. responseCode:" + responseCode + ";msg:" + debugMessage + "; purchaseToken:" + purchaseToken);
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        });
    }

    /**
     * 返回此应用程序账户持有的库存商品
     */
    public static List<Purchase> queryPurchases(BillingClient billingClient) {
        try {
            Log.d("UGSDK", "queryPurchases called: begin");
            // Reads the library's cached purchase list synchronously on the calling thread. Any
            // exception is caught, and the method then returns an empty list.
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (result != null && result.getPurchasesList() != null || result.getPurchasesList().size() > 0) {
                List<Purchase> purchaseList = new ArrayList<>();
                for (Purchase purchase : result.getPurchasesList()) {
                    // Purchases in any state other than PURCHASED or PENDING, such as
                    // UNSPECIFIED_STATE, are dropped from the result.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {//已购
                        purchaseList.add(purchase);
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {//挂起的购买
                        purchaseList.add(purchase);
                    }
                }
                return purchaseList;
            }
        } catch (Exception e) {
            Log.e("UGSDK", "queryPurchases failed with exception", e);
            e.printStackTrace();
        }
        // Reached when the query throws or the check above fails, so callers always receive a
        // non-null list.
        return new ArrayList<>();
    }

    /**
     * 查询指定商品已购或挂起的购买项
     *
     * @param skuId 商品ID
     */
    public static Purchase queryUnConsumedPurchase(BillingClient billingClient, String skuId) {
        // Returns the first owned or pending purchase whose SKU list contains skuId, or null when
        // there is none, for example after that purchase has been consumed.
        List<Purchase> purchaseList = queryPurchases(billingClient);
        for (Purchase purchase : purchaseList) {
            if (purchase.getSkus().contains(skuId)) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        || purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    return purchase;
                }
            }
        }
        return null;
    }

}
