/*
 * Turns a JavaScript call from the forum page into a reload of the topic page.
 */
package com.bralaro.sdks.game.community;

import android.webkit.JavascriptInterface;

import com.norretro.webinterface.WebInterface;

/**
 * bralaRoForum.refresh() from the forum page reloads the forum home.
 */
class HomePageRefreshInterface implements WebInterface {
	final CommunityTopicFragment fragment;

	HomePageRefreshInterface(CommunityTopicFragment fragment) {
		this.fragment = fragment;
	}

	@JavascriptInterface
	public void refresh() {
		// Methods marked @JavascriptInterface run on a WebView background thread, so the reload is
		// posted to the web view to run on the UI thread.
		fragment.webView.post(new Runnable() {
			@Override
			public void run() {
				fragment.refresh();
			}
		});
	}
}
