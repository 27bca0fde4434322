/*
 * Static factories for POST requests to account endpoints. Each one picks a host from ApiConfig
 * and a fixed path, then attaches the device parameters from DeviceInfo and returns the request
 * without sending it.
 */
package com.bralaro.account.net;

import com.bralaro.define.DeviceInfo;
import com.bralaro.net.ApiConfig;
import com.bralaro.net.core.GamesRequest;

public class AccountRequest extends GamesRequest {

    public AccountRequest(String method, String host, String path) {
        super(method, host, path);
    }

    public static AccountRequest createRequest(boolean flag, String path) {
        AccountRequest request = new AccountRequest("post", ApiConfig.getApiHost(), path);
        request.addParams(DeviceInfo.getDeviceParams(null));
        return request;
    }

    public static AccountRequest getUrlRequest() {
        // Unlike the other factories, this one gets its host by passing a fixed gateway address
        // through ApiConfig.host instead of calling a preconfigured getter.
        AccountRequest request = new AccountRequest("post", ApiConfig.host("https://gw.playhub.example"), "/api/getUrl");
        request.addParams(DeviceInfo.getDeviceParams(null));
        return request;
    }

    public static AccountRequest dynamicTokenRequest() {
        AccountRequest request = new AccountRequest("post", ApiConfig.getTokenHost(), "/api/getDynamicToken");
        request.addParams(DeviceInfo.getDeviceParams(null));
        return request;
    }

    public static AccountRequest floatButtonRequest() {
        AccountRequest request = new AccountRequest("post", ApiConfig.getApiHost(), "/statistice/floatButton");
        request.addParams(DeviceInfo.getDeviceParams(null));
        return request;
    }
}
