package com.bralaro.sdks.game.community;

import android.webkit.JavascriptInterface;

import com.norretro.webinterface.WebInterface;

/**
 * bralaRoBack.back() from the forum page goes back in the page's history, or else closes this
 * page when it was opened over the community.
 */
class WebBackInterface implements WebInterface {
	final CommunityTopicFragment fragment;

	WebBackInterface(CommunityTopicFragment fragment) {
		this.fragment = fragment;
	}

	@JavascriptInterface
	public void back() {
		// JavaScript calls arrive off the UI thread, so the work is posted to the web view.
		fragment.webView.post(new Runnable() {
			@Override
			public void run() {
				// false means no history is left; the whole community page then closes.
				if (!fragment.onBackPressed()) {
					FragmentRegistry.removeFragmentByClass(CommunityFragment.class);
				}
			}
		});
	}
}
