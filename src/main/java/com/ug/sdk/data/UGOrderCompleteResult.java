/*
 * Holder for the outcome of checking a completed order; a new instance starts with state 0 until
 * it is set.
 */
package com.ug.sdk.data;

/**
 * checkState: one of Constants.OrderCheckResult.
 */
public class UGOrderCompleteResult {

    private int checkState;

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }
}
