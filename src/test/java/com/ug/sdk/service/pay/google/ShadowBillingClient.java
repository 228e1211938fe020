/*
 * Replaces BillingClient.Builder.build() under Robolectric, so the SDK's payment code talks to the
 * inner StandIn client. StandIn answers from the static fields below: paid decides between a
 * purchase and a cancel, and currency shapes the SKU details. owned and consumedTokens track what
 * the account holds and what was consumed. Answers are posted to the main looper, or kept in held
 * while hold is set, so they arrive after the call has returned. All this state is static, so
 * tests call reset() first.
 */
package com.ug.sdk.service.pay.google;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The tests' own Google Play billing stand-in (Play's billing service is not rebuilt): the real
 * client's builder gives a client that answers from the real SkuDetails / Purchase / BillingResult
 * classes. A test sets whether the player pays, the currency, and the purchases the account holds.
 */
@Implements(value = BillingClient.Builder.class, isInAndroidSdk = false)
public class ShadowBillingClient {
    /**
     * Read each time launchBillingFlow runs: false answers USER_CANCELED with no purchases, and
     * true adds a purchased item.
     */
    public static boolean paid;
    /**
     * The price currency of every SKU detail; null makes querySkuDetailsAsync answer with an empty
     * list.
     */
    public static String currency = "USD";
    /** purchases the account holds and has not consumed */
    public static final List<Purchase> owned = new ArrayList<>();
    /**
     * Tokens passed to consumeAsync, in call order and with duplicates kept.
     */
    public static final List<String> consumedTokens = new ArrayList<>();
    /** while set, the service's connection and purchase answers wait in held until the test runs them */
    public static boolean hold;
    /**
     * Each runnable delivers one held answer; the test runs them when it chooses, controlling when
     * the SDK hears them.
     */
    public static final List<Runnable> held = new ArrayList<>();

    @RealObject
    private BillingClient.Builder builder;

    @Implementation
    protected BillingClient build() throws ReflectiveOperationException {
        // The listener is read from the builder by reflection, so StandIn sends purchase updates
        // to the same listener the SDK registered. If the field is absent, build throws
        // ReflectiveOperationException.
        Field listener = BillingClient.Builder.class.getDeclaredField("zzd"); // the listener given to setListener (4.0.0)
        listener.setAccessible(true);
        return new StandIn((PurchasesUpdatedListener) listener.get(builder));
    }

    /**
     * Restores the defaults that the static fields start with.
     */
    public static void reset() {
        paid = false;
        currency = "USD";
        owned.clear();
        consumedTokens.clear();
        hold = false;
        held.clear();
    }

    /** A purchase of the account: jsonState 0 purchased, 4 pending; orderID as obfuscated account id. */
    public static Purchase purchase(String sku, String orderID, int jsonState) {
        // purchase("gem", "c", 0) gives order id "GPA.c", token "token-c" and state 0;
        // consumeAsync matches on that token. A JSONException is rethrown as
        // IllegalStateException.
        try {
            return new Purchase(new JSONObject().put("orderId", "GPA." + orderID).put("packageName", "com.hlgames.rod")
                    .put("productId", sku).put("purchaseState", jsonState).put("purchaseToken", "token-" + orderID)
                    .put("obfuscatedAccountId", orderID).toString(), "signature");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Posting delays the answer until after the current call returns and delivers it on the main
     * looper's thread.
     */
    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * Only the connection and purchase-update answers go through here; the SKU and consume answers
     * always use later() and cannot be held.
     */
    private static void heldOrLater(Runnable answer) {
        if (hold) {
            held.add(answer);
        } else {
            later(answer);
        }
    }

    private static final class StandIn extends BillingClient {
        private final PurchasesUpdatedListener purchasesListener;
        /**
         * True from startConnection until endConnection; isReady and getConnectionState both
         * report it.
         */
        private boolean ready;

        StandIn(PurchasesUpdatedListener purchasesListener) {
            this.purchasesListener = purchasesListener;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            // ready becomes true at once, before the setup callback is delivered, so isReady() is
            // already true while that answer is held.
            ready = true;
            heldOrLater(() -> listener.onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK)));
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            List<SkuDetails> details = new ArrayList<>();
            // With currency null the loop runs over nothing, and the answer is OK with an empty
            // list. Otherwise there is one inapp detail per requested sku, priced 0.99, which is
            // 990000 micros.
            for (String sku : currency == null ? new ArrayList<String>() : params.getSkusList()) {
                try {
                    details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", "inapp").put("price", "0.99")
                            .put("price_amount_micros", 990000).put("price_currency_code", currency).put("title", sku).toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            // details is built before posting, so changing currency afterwards does not change an
            // answer already on its way.
            later(() -> listener.onSkuDetailsResponse(result(BillingClient.BillingResponseCode.OK), details));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // The order id is the first non-null of params.zzf(), zzg() and zzh(), in that order;
            // purchase() derives the purchase's ids and token from it.
            String orderID = params.zzf() != null ? params.zzf() : params.zzg() != null ? params.zzg() : params.zzh();
            if (!paid) {
                // On a cancel the purchases list passed to the listener is null.
                heldOrLater(() -> purchasesListener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null));
            } else {
                // The sku is taken from the first entry of params.zzj(). The purchase joins owned
                // at once, before the update is delivered.
                Purchase purchase = purchase(params.zzj().get(0).getSku(), orderID, 0);
                owned.add(purchase);
                heldOrLater(() -> purchasesListener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), List.of(purchase)));
            }
            // The launch itself always reports OK; the outcome arrives only through the purchases
            // listener.
            return result(BillingClient.BillingResponseCode.OK);
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            // Returns a copy, so consuming while the caller iterates the result does not change
            // it.
            return new Purchase.PurchasesResult(result(BillingClient.BillingResponseCode.OK), new ArrayList<>(owned));
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            // Removes every owned purchase with that token, and records the token even when none
            // matched.
            owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
            consumedTokens.add(params.getPurchaseToken());
            later(() -> listener.onConsumeResponse(result(BillingClient.BillingResponseCode.OK), params.getPurchaseToken()));
        }

        @Override
        public int getConnectionState() {
            return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            // Every feature is reported as FEATURE_NOT_SUPPORTED.
            return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            // These calls throw, so a test that reaches one fails right there.
            throw new UnsupportedOperationException();
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
            throw new UnsupportedOperationException();
        }
    }
}
