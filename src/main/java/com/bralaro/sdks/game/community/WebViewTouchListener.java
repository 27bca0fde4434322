package com.bralaro.sdks.game.community;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pull-to-refresh is allowed only while the forum page is scrolled to its top.
 */
class WebViewTouchListener implements View.OnTouchListener {
	final CommunityTopicFragment fragment;

	WebViewTouchListener(CommunityTopicFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Checked on each touch, so a pull-down refreshes only at the top.
		fragment.swipeRefresh.setEnabled(fragment.webView.getScrollY() == 0);
		// false lets the web view still handle the touch.
		return false;
	}
}
