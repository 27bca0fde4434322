/*
 * Holds one order's fields and converts them to and from JSON under the same key names, so an
 * order saved with toJSON reads back through the JSON constructor. Only orderId is required when
 * reading; each other field is optional. payType starts as "inapp" and has no setter.
 */
package com.bralaro.define;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play order: the SDK's order id and the game's role data, plus the purchase token and
 * Google's order id once the purchase is consumed. Saved locally in its JSON form.
 */
public class GPOrder {
    private String orderId;
    private String account;
    private String amount;
    private String roleId;
    private String serverId;
    private String sku;
    /**
     * No setter, so only the JSON constructor can change this default.
     */
    private String payType = "inapp";
    private String payToken;
    private String googleOrderId;

    public GPOrder() {
    }

    public GPOrder(JSONObject json) throws JSONException {
        // getString throws JSONException when "orderId" is missing, so such an entry cannot become
        // an order.
        orderId = json.getString("orderId");
        // optString gives "" for an absent key, so these are never null after reading JSON.
        account = json.optString("account");
        amount = json.optString("amount");
        roleId = json.optString("roleId");
        serverId = json.optString("serverId");
        sku = json.optString("sku");
        // Keeps "inapp" when the key is absent.
        payType = json.optString("payType", payType);
        // A null fallback keeps "not consumed yet" apart from an empty string.
        payToken = json.optString("payToken", null);
        googleOrderId = json.optString("googleOrderId", null);
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("orderId", orderId);
        json.put("account", account);
        json.put("amount", amount);
        json.put("roleId", roleId);
        json.put("serverId", serverId);
        json.put("sku", sku);
        json.put("payType", payType);
        // JSONObject.put with a null value leaves the key out, so before consumption payToken and
        // googleOrderId are absent and read back as null.
        json.put("payToken", payToken);
        json.put("googleOrderId", googleOrderId);
        return json;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public String getGoogleOrderId() {
        return googleOrderId;
    }

    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }
}
