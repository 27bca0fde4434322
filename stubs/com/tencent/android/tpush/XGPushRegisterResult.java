/* Stand-in for Tencent XG push's registration result (see XGPushManager). */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final long accessId;
    private final String account;
    private final String token;

    XGPushRegisterResult(long accessId, String account, String token) {
        this.accessId = accessId;
        this.account = account;
        this.token = token;
    }

    public long getAccessId() {
        return accessId;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "accessId=" + accessId + ", account=" + account + ", token=" + token;
    }
}
