/*
 * Stand-in for Tencent XG push's receiver base (com.tencent.android.tpush.XGPushBaseReceiver); the
 * push service cannot be had here. onReceive turns the service's broadcasts into the callbacks: a
 * PUSH_MESSAGE broadcast (extra "content") is a text message, a FEEDBACK broadcast is a register result.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final int SUCCESS = 0;
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("content")));
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            XGPushRegisterResult result = new XGPushRegisterResult(intent.getLongExtra("accessId", 0),
                    intent.getStringExtra("account"), intent.getStringExtra("token"));
            onRegisterResult(context, intent.getIntExtra("errorCode", -1), result);
        }
    }

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);
}
