package com.bralaro.sdks.wechat;

import android.app.Activity;
import android.content.Intent;

import com.bralaro.define.DeviceInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;

/**
 * WeChat sign-in: login() asks the WeChat app for an auth code; the app answers through
 * <package>.wxapi.WXEntryActivity, which hands the answer back here. The app id is the manifest
 * meta-data OKGAME_WECHAT_APP_ID.
 */
public class WeChatLogin {

	/**
	 * Gets onSuccess with the auth code or onFail with a message. A later login replaces an
	 * unanswered one.
	 */
	public interface Callback {
		void onSuccess(String code);

		void onFail(String message);
	}

	private static IWXAPI api;
	private static Callback pending;
	/**
	 * The state sent with the pending request. A reply counts as success only if it carries the
	 * same value.
	 */
	private static String pendingState;

	public static void init(Activity activity) {
		String appId = DeviceInfo.getMetaData(activity, "OKGAME_WECHAT_APP_ID");
		api = WXAPIFactory.createWXAPI(activity, appId, true);
		api.registerApp(appId);
	}

	public static void login(Activity activity, Callback callback) {
		// Inits lazily, so login works without an earlier init call.
		if (api == null)
			init(activity);
		if (!api.isWXAppInstalled()) {
			callback.onFail("WeChat is not installed");
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// A fresh random state for each request ties the reply to this request.
		req.state = Long.toHexString(new SecureRandom().nextLong());
		pending = callback;
		pendingState = req.state;
		if (!api.sendReq(req)) {
			// Cleared so that a later stray reply cannot reach a callback that has already failed.
			pending = null;
			callback.onFail("WeChat refused the request");
		}
	}

	/** Called by WXEntryActivity with the intent the WeChat app started it with. */
	public static boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		return api != null && api.handleIntent(intent, handler);
	}

	/** The WeChat app's answer: a code for the state this login sent, or a failure. */
	public static void onResponse(BaseResp resp) {
		Callback callback = pending;
		// Taken and cleared before answering, so one reply reaches a callback at most once.
		pending = null;
		if (callback == null)
			return;
		// A reply without ERR_OK, of another type, or with a different state is reported as a
		// failure.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp
				&& pendingState.equals(((SendAuth.Resp) resp).state)) {
			callback.onSuccess(((SendAuth.Resp) resp).code);
		} else {
			callback.onFail(resp.errStr != null ? resp.errStr : "WeChat login failed (" + resp.errCode + ")");
		}
	}
}
