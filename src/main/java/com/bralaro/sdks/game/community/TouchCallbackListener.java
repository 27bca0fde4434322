package com.bralaro.sdks.game.community;

import com.norretro.view.TouchCallbackView;

/**
 * A touch on the landscape content slides the tab bar out.
 */
class TouchCallbackListener implements TouchCallbackView.TouchCallback {
	final CommunityFragment fragment;

	TouchCallbackListener(CommunityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTouched() {
		// Any touch on the content hides the bar; no orientation check is made here.
		fragment.hideMenu();
	}
}
