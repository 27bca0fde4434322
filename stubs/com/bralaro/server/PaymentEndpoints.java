/*
 * Game-server stand-in, payment part: /order/getId gives an order id for the server, role and
 * account of the request and keeps the order in memory; /order/webPay is the pay host's web page
 * for the other channel, a plain page naming the order it opens. A request without server, role
 * or account gets code 0 and no order.
 */
package com.bralaro.server;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentEndpoints {

    private final Map<String, JSONObject> orders = new LinkedHashMap<>();

    static void register(GameServer server) {
        PaymentEndpoints payments = new PaymentEndpoints();
        server.on("/order/getId", payments::orderId);
        server.on("/order/webPay", payments::webPay);
    }

    private synchronized String newOrder(JSONObject params) throws Exception {
        for (String key : new String[] {"serverId", "roleId", "account"}) {
            String value = params.optString(key, "");
            if (value.isEmpty() || value.equals("null")) return null;
        }
        String orderId = params.getString("serverId") + "-" + params.getString("roleId") + "-" + (orders.size() + 1);
        orders.put(orderId, params);
        return orderId;
    }

    private Object orderId(GameServer.Call call) throws Exception {
        String orderId = newOrder(call.params);
        if (orderId == null) return new JSONObject().put("code", 0).put("msg", "server, role and account are required");
        return new JSONObject().put("code", 1).put("orderId", orderId);
    }

    private Object webPay(GameServer.Call call) throws Exception {
        String orderId = newOrder(call.params);
        if (orderId == null) return "<html><body>No order: server, role and account are required.</body></html>";
        return "<html><body><h3>Order " + orderId + "</h3><p>" + call.params.optString("sku") + ": "
                + call.params.optString("amount") + "</p></body></html>";
    }
}
