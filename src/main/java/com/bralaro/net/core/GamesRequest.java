/*
 * Extends NetworkRequest with an optional GPOrder slot and a setDeviceInfo step that attaches
 * device, app, push and account data as "games-" headers. The headers go through the inherited
 * addHeader, which turns null values into "". They take effect only if set before the request
 * runs.
 */
package com.bralaro.net.core;

import android.os.Build;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.define.DeviceInfo;
import com.bralaro.define.GPOrder;
import com.bralaro.push.PushManager;
import com.bralaro.util.CarrierUtils;

public class GamesRequest extends NetworkRequest{

	private GPOrder order;

	public GPOrder getOrder() {
		return order;
	}

	public void setOrder(GPOrder order) {
		this.order = order;
	}

	public GamesRequest(String httpMethod, String url, String apiName) {
		super(httpMethod, url, apiName);
	}
	
	
	/**
	 * The request builder's addHeader appends rather than replaces, so calling this twice sends
	 * each header twice.
	 */
	public void setDeviceInfo(DeviceInfo devInfo){


		addHeader("games-model", Build.MODEL);
		addHeader("games-imei", devInfo.getImei());
		// games-gid is always sent empty.
		addHeader("games-gid", "");
		addHeader("games-mac", devInfo.getMac());
		addHeader("games-androidId", devInfo.getAndroidId());
		addHeader("games-appVersionCode", devInfo.getAppVersionCode());
		addHeader("games-appVersionName", devInfo.getAppVersionName());
		addHeader("games-sysVersionCode", Build.VERSION.SDK_INT+"");
		addHeader("games-sysVersionName", Build.VERSION.RELEASE);
		addHeader("games-screenSize", devInfo.getScreenSize());
		addHeader("games-language", devInfo.getLanguage());
		addHeader("games-netType", devInfo.getNetType());
		addHeader("games-campaign", devInfo.getCampaign());
		addHeader("games-packageName", devInfo.getPackageName());
		addHeader("games-phoneNumber", devInfo.getPhoneNumber());
		addHeader("games-countryCode", devInfo.getCountryCode());
		addHeader("games-customerId", devInfo.getCustomerId());
		// The MNC comes from the DeviceInfo singleton's SIM operator, not from devInfo.
		addHeader("games-phoneMNC", CarrierUtils.getMnc(DeviceInfo.getInstance(null).getSimOperator()));

		addHeader("games-device", PushManager.getInstance().getRegistrationToken());
		addHeader("games-platform", "android");

		AccountManager accountManager = AccountManager.getInstance();
		MobUser user;
		// The user headers are sent only when a current user exists; otherwise only games-user-id
		// is sent, as "0".
		if(accountManager != null && accountManager.getCurrentUser() != null){
			user = accountManager.getCurrentUser();
			addHeader("games-user-id", user.getUserid());
			addHeader("games-role-id", user.getRoleId());
			addHeader("games-role-name", user.getRoleName());
			addHeader("games-server-id", user.getServerId());
			addHeader("games-server-name", user.getServerName());
			addHeader("games-token", user.getToken());
		}else{
			addHeader("games-user-id", "0");
		}
	}
}
