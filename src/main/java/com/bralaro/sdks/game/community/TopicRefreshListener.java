/*
 * A pull on the topic page's swipe-refresh layout reloads the forum page through the page's
 * refresh method.
 */
package com.bralaro.sdks.game.community;

import android.support.v4.widget.SwipeRefreshLayout;

class TopicRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	final CommunityTopicFragment fragment;

	TopicRefreshListener(CommunityTopicFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		fragment.refresh();
	}
}
