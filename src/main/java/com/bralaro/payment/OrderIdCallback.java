package com.bralaro.payment;

/**
 * Receives the order id for one payment from the server.
 */
public interface OrderIdCallback {

    /** orderId is null when the server gave none. */
    public void onResult(String orderId);
}
