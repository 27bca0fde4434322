package com.bralaro.sdks.game.community;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.norretro.webinterface.WebInterface;

/**
 * bralaRoGo.home() from the forum page closes every page opened over the community and shows the
 * forum home on the topic tab.
 */
class WebHomeInterface implements WebInterface {
	final CommunityTopicFragment fragment;

	WebHomeInterface(CommunityTopicFragment fragment) {
		this.fragment = fragment;
	}

	@JavascriptInterface
	public void home() {
		// A main-looper Handler moves the work from the JavaScript thread to the UI thread.
		new Handler(Looper.getMainLooper()).post(new PopFragmentTask(this));
	}
}
