/* Stand-in for Tencent XG push's pass-through message (see XGPushBaseReceiver). */
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String content;

    XGPushTextMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
