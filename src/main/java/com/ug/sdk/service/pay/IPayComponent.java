/*
 * Contract of a payment method, from init through paying, order checks and product detail queries
 * to destroy; productList is a raw List.
 */
package com.ug.sdk.service.pay;

import android.app.Activity;
import android.content.Context;

import com.ug.sdk.data.UGOrder;

import java.util.List;

public interface IPayComponent {

    void init(Context context);

    void pay(Activity activity, UGOrder order);

    void checkOrders(Activity activity);

    void getSkuDetails(List productList);

    void destroy(Context context);
}
