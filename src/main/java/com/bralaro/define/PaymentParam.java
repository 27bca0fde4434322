package com.bralaro.define;

/**
 * What the game pays for: the item (sku) and its amount, and the server, role and account it is
 * for; extra is the game's own text, sent with the order.
 */
public class PaymentParam {
    /**
     * Fields start null and amount at 0; nothing here checks that they were set before an order is
     * made.
     */
    private String serverId;
    private String roleId;
    private String account;
    private String sku;
    private double amount;
    private String extra;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
