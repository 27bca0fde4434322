/*
 * Copies a GPOrder's fields onto a request as named parameters, then adds a timestamp and a
 * signature computed by SignUtil.
 */
package com.bralaro.define;

import com.bralaro.net.core.GamesRequest;
import com.bralaro.net.core.SignUtil;

public class OrderParamsBuilder {
    public static void fillOrderParams(GamesRequest request, GPOrder order) {
        // Seconds since the epoch. The same value is sent as "time" and fed into the signature, so
        // the two always agree.
        long time = System.currentTimeMillis() / 1000L;
        request.setOrder(order);
        String orderId = order.getOrderId();
        request.addParam("orderId", orderId);
        String sku = order.getSku();
        request.addParam("productId", sku);
        request.addParam("productType", order.getPayType());
        request.addParam("serverId", order.getServerId());
        request.addParam("account", order.getAccount());
        request.addParam("roleId", order.getRoleId());
        request.addParam("token", order.getPayToken());
        request.addParam("gpOrderId", order.getGoogleOrderId());
        request.addParam("amount", order.getAmount());
        request.addParam("time", (new StringBuilder(String.valueOf(time))).toString());
        // Signature over order id, sku, salt and timestamp.
        request.addParam("flag", SignUtil.sign((new StringBuilder(String.valueOf(orderId))).append(sku).append("YOUR_SIGN_SALT").append(time).toString()));
    }
}
