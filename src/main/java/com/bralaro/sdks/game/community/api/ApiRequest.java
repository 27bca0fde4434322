/*
 * Builds POST requests to community endpoints on the configured API host and turns each response
 * into a single ApiCallback result. Static factories choose the resource path. Callers add
 * parameters and may call attachSign, then call setListener, which registers the callback and also
 * starts the request, so it must come last. A response with status 1 passes its "data" value with
 * code 0. Any other status passes null with the "code" field, and a parse error or network failure
 * passes null with -1.
 */
package com.bralaro.sdks.game.community.api;

import com.bralaro.define.DeviceInfo;
import com.bralaro.net.ApiConfig;
import com.bralaro.net.core.GamesRequest;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.net.core.RequestCallback;

import org.json.JSONObject;

public class ApiRequest extends GamesRequest implements RequestCallback {
	/**
	 * Set only when setListener receives a non-null listener. Every result path checks it for
	 * null, so a request started without a listener still runs but its outcome is dropped.
	 */
	private ApiCallback callback;
	private Object tag;
	
	@Override
	public void setTag(Object obj) {
		this.tag = obj;
	}
	
	@Override
	public Object getTag() {
		return this.tag;
	}

	public ApiRequest(String method, String origin, String resource) {
		super(method, origin, resource);
	}
	
	public ApiRequest(String resource) {
		// Fixes the method to "post" and the origin to ApiConfig.getApiHost(), so the factories
		// below differ only in their path.
		this("post", ApiConfig.getApiHost(), resource);
	}
	
	public static ApiRequest fightingRank() {
		return new ApiRequest("/rank/fighting");
	}
	
	public static ApiRequest moneyRank() {
		return new ApiRequest("/rank/money");
	}
	
	/**
	 * true selects the cancel endpoint and false the create endpoint.
	 */
	public static ApiRequest roleFollow(boolean cancel) {
		if (cancel) {
			return new ApiRequest("/user/role_follow_cancel");
		}
		
		return new ApiRequest("/user/role_follow_create");
	}
	
	public static ApiRequest followAll() {
		return new ApiRequest("/follow/all");
	}
	
	public static ApiRequest followRank() {
		return new ApiRequest("/follow/rank");
	}
	
	public static ApiRequest followTopic() {
		return new ApiRequest("/follow/topic");
	}
	
	public static ApiRequest publishTopic() {
		return new ApiRequest("/topic/publish");
	}
	
	public static ApiRequest replyTopic() {
		return new ApiRequest("/topic/reply");
	}
	
	public static ApiRequest activityMessages() {
		return new ApiRequest("/message/activity");
	}
	
	public static ApiRequest systemMessages() {
		return new ApiRequest("/message/system");
	}
	
	public static ApiRequest deleteMessage() {
		return new ApiRequest("/message/delete");
	}
	
	public static ApiRequest activityMessagesSetRead() {
		return new ApiRequest("/message/activity_set_read");
	}
	
	public void attachSign() {
		DeviceInfo deviceInfo = DeviceInfo.getInstance(null);
		setDeviceInfo(deviceInfo);
	}
	
	/**
	 * Both branches start the request. Only the non-null branch registers this object as the
	 * network RequestCallback, so only then do the on* methods below forward results.
	 */
	public void setListener(ApiCallback listener) {
		if (listener == null) {
			startAsync();
			return;
		}
		
		callback = listener;
		setListener(this);
		startAsync();
	}

	@Override
	public void onSuccess(NetworkRequest request, String content) {
		try {
			JSONObject json = new JSONObject(content);
			// A missing status defaults to 0 and counts as failure. For example,
			// {"status":1,"data":{...}} gives the data object with code 0, and
			// {"status":0,"code":5} gives null with 5.
			int status = json.optInt("status", 0);
			if (status == 1) {
				Object object = json.opt("data");
				if (callback != null) {
					callback.onResult(getApiName(), object, 0);
				}
			} else {
				// optInt yields 0 when "code" is absent, so the caller then gets null data with
				// code 0.
				int errCode = json.optInt("code");
				if (callback != null) {
					callback.onResult(getApiName(), null, errCode);
				}
			}
		} catch (Exception e) {
			// Content that is not JSON is reported as -1, the same code as a network failure.
			e.printStackTrace();
			if (callback != null) {
				callback.onResult(getApiName(), null, -1);
			}
		}
	}

	@Override
	public void onStart(NetworkRequest request) {
		
	}

	@Override
	public void onFailure(NetworkRequest request) {
		if (callback != null) {
			callback.onResult(getApiName(), null, -1);
		}
	}
	
}
