/*
 * Bean filled from the order-creation answer; its three ids are plain strings that are stored and
 * returned unchanged.
 */
package com.ug.sdk.data;

import java.io.Serializable;

/**
 * The server's answer to an order creation.
 */
public class UGOrderResult implements Serializable {

    /**
     * Fixed, so serialized instances keep matching this class after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    private String orderID;
    private String productID;
    private String realProductID;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getRealProductID() {
        return realProductID;
    }

    public void setRealProductID(String realProductID) {
        this.realProductID = realProductID;
    }
}
