/*
 * Stand-in for the WeChat OpenSDK's WXAPIFactory. The WeChat app is not on this device, unless a
 * test's own call sets the account signed in to it with setTestAccount. Then an auth request is
 * answered as the app answers it: it starts the caller's <package>.wxapi.WXEntryActivity with the
 * response (a code for the state sent), which handleIntent hands to the activity's handler.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {

    private static String account;

    /** Test hook: the WeChat user signed in to the WeChat app (null = WeChat not installed). */
    public static void setTestAccount(String openId) {
        account = openId;
    }

    /**
     * checkSignature is ignored here, unlike the OpenSDK, which checks the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private boolean registered;

            @Override
            public boolean registerApp(String id) {
                registered = account != null && id != null && id.equals(appId);
                return registered;
            }

            @Override
            public boolean isWXAppInstalled() {
                return account != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Only SendAuth requests succeed here; the OpenSDK sends other request types too.
                if (!registered || account == null || !(req instanceof SendAuth.Req)) return false;
                SendAuth.Req auth = (SendAuth.Req) req;
                Intent answer = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                        .putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK)
                        .putExtra("_wxapi_sendauth_resp_token", "wx-" + appId + "-" + account + "-" + Integer.toHexString(String.valueOf(auth.state).hashCode()))
                        .putExtra("_wxapi_sendauth_resp_state", auth.state)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("_wxapi_baseresp_errcode")) return false;
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_AUTH_DENIED);
                resp.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
                resp.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
