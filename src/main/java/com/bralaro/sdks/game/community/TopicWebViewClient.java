/*
 * Web view client for the topic fragment. It keeps the first page load in place, opens later
 * navigations as new topic fragments, and switches the loading, refresh and error states around
 * each page load.
 */
package com.bralaro.sdks.game.community;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class TopicWebViewClient extends WebViewClient {
	final CommunityTopicFragment fragment;

	TopicWebViewClient(CommunityTopicFragment communityTopicFragment) {
		super();
		this.fragment = communityTopicFragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// 判断在该webview当前链接，是否刷新WEB
		if (this.fragment.pageFinished || (this.fragment.currentUrl != null && !this.fragment.currentUrl.equals(url))) {
			// Once a page has finished, or when the URL differs from the recorded one, the link
			// opens in a new CommunityTopicFragment inside the community container. Returning true
			// means the web view never loads it on its own.
			FragmentRegistry.showFragment(CommunityTopicFragment.newInstance(url));
		} else {
			this.fragment.currentUrl = url;
			view.loadUrl(url);
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		this.fragment.stateHelper.showLoading();
		if (!this.fragment.swipeRefresh.isRefreshing())
			this.fragment.swipeRefresh.setRefreshing(true);
		// Every new page resets the pick allowance to 4.
		this.fragment.maxImageCount = 4;
		this.fragment.webView.setMaxImagePickCount(this.fragment.maxImageCount);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Setting this sends every later link tap to a new fragment.
		this.fragment.pageFinished = true;
		this.fragment.stateHelper.showContent();
		this.fragment.swipeRefresh.setRefreshing(false);
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Any load error switches the content to error state 1.
		this.fragment.stateHelper.showError(1);
	}
}
