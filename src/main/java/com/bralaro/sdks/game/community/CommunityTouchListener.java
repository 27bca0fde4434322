package com.bralaro.sdks.game.community;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps touches on the community's background from reaching what lies beneath it.
 */
class CommunityTouchListener implements View.OnTouchListener {
	final CommunityFragment fragment;

	CommunityTouchListener(CommunityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch, so none reaches the views beneath.
		return true;
	}
}
