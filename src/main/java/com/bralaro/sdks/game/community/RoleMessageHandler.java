/*
 * Opens a role's interest page from a message handled on the main thread.
 */
package com.bralaro.sdks.game.community;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bralaro.sdks.game.community.model.RankItem;

/**
 * Message 11 carries a role: its interest page is opened.
 */
class RoleMessageHandler extends Handler {
	final CommunityInterestFragment fragment;

	RoleMessageHandler(CommunityInterestFragment fragment) {
		// Bound to the main looper so the page is shown on the UI thread, whichever thread sends
		// the message.
		super(Looper.getMainLooper());
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other message codes are ignored; obj must be a RankItem, or the cast throws
		// ClassCastException.
		if (msg.what == 11) {
			FragmentRegistry.showFragment(CommunityInterestFragment.newInstance((RankItem) msg.obj));
		}
	}
}
