/*
 * Hosts the shared ServicesWebView from UploadManager and logs the current user into the service
 * site inside it. When a user exists and the view has not loaded yet, it requests a dynamic token
 * and loads a login URL signed with that token. A view that has already loaded is reloaded
 * instead. Picked images go to ImagePickerHandler, and when the view reports that its network
 * session expired, the token request runs again.
 */
package com.bralaro.sdks.game.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.norretro.view.GameMenuController;
import com.norretro.view.ServicesViewListener;
import com.norretro.view.ServicesWebView;
import com.bralaro.account.AccountManager;
import com.bralaro.account.net.AccountRequest;
import com.bralaro.account.po.MobUser;
import com.bralaro.util.ResUtil;
import com.bralaro.define.DeviceInfo;
import com.bralaro.net.ApiConfig;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.net.core.RequestCallback;
import com.bralaro.net.core.SignUtil;
import com.bralaro.sdks.game.manager.UploadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicesFragment extends BaseFragment {
	ServicesWebView webView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		webView = UploadManager.getInstance().getWebView(getActivity());
		webView.setImagePickerListener(new ImagePickerHandler(this));
		webView.setServicesViewListener(new ServicesViewListener() {
			@Override
			public void onNetworkExpire() {
				requestDynamicToken();
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(String json) {
				
			}
			
			@Override
			public void onFailure(int errCode) {
			
			}

			@Override
			public void onNodata() {
				
			}
		});
		
		// With no current user and nothing loaded, nothing is loaded. In ApiConfig.debug mode the
		// token request is skipped and a fixed token is used.
		if (AccountManager.getInstance().getCurrentUser() != null && !webView.hasLoaded()) {
			if (ApiConfig.debug) {
				loadLoginUrl("xx");
			} else {
				requestDynamicToken();
			}
		} else if (webView.hasLoaded()){
			webView.reloadPage();
		}
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(lp);
		
		GameMenuController.getInstance(getActivity()).setNoteNum(0);
		
		return webView;
	}
	
	/**
	 * Needs a current user. The signature covers the user id, package name, token, time in seconds
	 * and os "1", joined in that order, and the URL carries the same values next to it. For
	 * example, 12345678 ms gives time "12345".
	 */
	private void loadLoginUrl(String dynamicToken) {
		DeviceInfo deviceInfo = DeviceInfo.getInstance(null);
		String packageName = deviceInfo.getPackageName();
		long nowTime = System.currentTimeMillis();
		String time = nowTime / 1000L + "";
		String os = 1 + "";
    	
    	String verify = SignUtil.sign("" + AccountManager.getInstance().getCurrentUser().getUserid() + packageName + dynamicToken + time + os);
    	
    	String rootUrl = AccountManager.getInstance().getServiceUrl();
		String url = rootUrl + "/api/login?user_id=" + AccountManager.getInstance().getCurrentUser().getUserid() 
				+ "&token=" + dynamicToken + "&package=" + packageName + "&time=" + time
				+ "&os=" + os + "&sign=" + verify + "&logo=" + "acmeplay";
		
		webView.loadUrl(url);
	}
	
	/**
	 * Needs a current user. The loading view is shown first and is replaced by the login page on
	 * success or by the error view on failure.
	 */
	final void requestDynamicToken() {
		webView.showLoading();
		DeviceInfo deviceInfo = DeviceInfo.getInstance(getActivity());
    	AccountRequest accountRequest = AccountRequest.dynamicTokenRequest();
    	MobUser user = AccountManager.getInstance().getCurrentUser();
    	long currentTime = System.currentTimeMillis()/1000;
    	String userId = user.getUserid();
    	String token = user.getToken();
    	accountRequest.setDeviceInfo(deviceInfo);
    	accountRequest.addParam("userid", userId);
    	accountRequest.addParam("token", token);
    	accountRequest.addParam("time", currentTime + "");
    	// flag signs the user id, token, a fixed string and the time in seconds, joined in that
    	// order.
    	accountRequest.addParam("flag", SignUtil.sign(userId + token + "SIGN_SALT_PLACEHOLDER" + currentTime));
    	accountRequest.setListener(new RequestCallback() {

			@Override
			public void onStart(NetworkRequest request) {
			}

			@Override
			public void onSuccess(NetworkRequest request,
					String content) {
				 JSONObject json = null;
				try {
					json = new JSONObject(content);
					int status = json.optInt("status", 0);
					// A status other than 1 goes to onFailure, which shows a toast and the error
					// view. Content that is not JSON is only logged.
					if (status != 1) {
						onFailure(request);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				
				try {
					JSONObject data = json.getJSONObject("data");
					// A missing key gives an empty token, and the login URL is still loaded with
					// it.
					String dynamicToken = data.optString("dynameicToken");
					
					loadLoginUrl(dynamicToken);
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(NetworkRequest request) {
				showToast(ResUtil.getStringId("vsgm_tony_err_unknown"));
				webView.showError("");
			}
    	});
    	accountRequest.startAsync();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the web view when the fragment is destroyed. The next onCreateView gets a view
		// from UploadManager again.
		webView.release();
	}
}
