package com.bralaro.sdks.game.community;

/**
 * Slides the landscape tab bar out once after the page opens, showing that the menu button brings
 * it back.
 */
class MenuHintRunnable implements Runnable {
	final CommunityFragment fragment;

	MenuHintRunnable(CommunityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// The runnable may run after the page is detached; then it does nothing.
		if (fragment.isAdded()) {
			fragment.hideMenu();
		}
	}
}
