/*
 * Shows a page in a WebView with JavaScript on. load either opens the plain URL or starts a
 * dynamic-token request, and onResponse then builds a signed URL from the answer. The reload
 * button repeats load, so a token URL fetches a fresh token each time. Back steps through the
 * WebView's history before it leaves the page.
 */
package com.bralaro.sdks.game.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralaro.account.AccountManager;
import com.bralaro.account.net.AccountRequest;
import com.bralaro.account.po.MobUser;
import com.bralaro.define.DeviceInfo;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.net.core.SignUtil;

import org.json.JSONObject;

/**
 * A web page (PageType.Web) that loads the argument "URL". With "requestToken" it first fetches a
 * dynamic token and adds the user's signed login parameters to the URL, as the services page does.
 */
public class WebFragment extends BaseFragment implements View.OnClickListener {
	WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(getLayoutId("vsgm_tony_web"));
		webView = (WebView) view.findViewById(getViewId("webView"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		view.findViewById(getViewId("reload_btn")).setOnClickListener(this);
		load();
		return view;
	}

	private void load() {
		MobUser user = AccountManager.getInstance().getCurrentUser();
		// Without the requestToken flag, or with no signed-in user, the URL is loaded as given.
		if (!getArguments().getBoolean("requestToken") || user == null) {
			webView.loadUrl(getArguments().getString("URL"));
			return;
		}
		// Time in whole seconds; the same value goes into the time parameter and into the flag.
		long time = System.currentTimeMillis() / 1000;
		AccountRequest request = AccountRequest.dynamicTokenRequest();
		request.setDeviceInfo(DeviceInfo.getInstance(getActivity()));
		request.addParam("userid", user.getUserid());
		request.addParam("token", user.getToken());
		request.addParam("time", time + "");
		// flag signs the user id, the token, a fixed text and the time, joined in that order.
		request.addParam("flag", SignUtil.sign(user.getUserid() + user.getToken() + "SIGN_SALT_PLACEHOLDER" + time));
		// With this fragment as listener, BaseFragment shows the progress dialog and later routes
		// the reply to onResponse below.
		request.setListener(this);
		request.startAsync();
	}

	@Override
	public void onResponse(NetworkRequest request, String response) {
		JSONObject json;
		try {
			json = new JSONObject(response);
		} catch (Exception e) {
			return;
		}
		// A reply that does not parse, has a status other than 1 or has no data object leaves the
		// WebView unchanged.
		if (json.optInt("status") != 1 || json.optJSONObject("data") == null)
			return;
		// The key "dynameicToken" is read as it stands; if it is absent, an empty token goes into
		// the URL.
		String dynamicToken = json.optJSONObject("data").optString("dynameicToken");
		String userId = AccountManager.getInstance().getCurrentUser().getUserid();
		String packageName = getActivity().getPackageName();
		// A fresh time in seconds is taken for the URL, separate from the request's time.
		String time = System.currentTimeMillis() / 1000 + "";
		String url = getArguments().getString("URL");
		// Joins with "&" when the URL already has a query, else with "?"; for example "x?a=1"
		// becomes "x?a=1&user_id=...". The sign covers the user id, package, dynamic token, time
		// and "1", the os value, in that order.
		url += (url.contains("?") ? "&" : "?") + "user_id=" + userId + "&token=" + dynamicToken + "&package=" + packageName
				+ "&time=" + time + "&os=1&sign=" + SignUtil.sign(userId + packageName + dynamicToken + time + "1");
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		load();
	}

	@Override
	public boolean onBackPressed() {
		// Returns true while the WebView has history, so each back press goes one page back before
		// the page closes.
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}
}
