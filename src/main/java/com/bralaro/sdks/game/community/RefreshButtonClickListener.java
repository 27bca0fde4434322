/*
 * Gives the topic page the same refresh-button behaviour: it calls the page's onReload.
 */
package com.bralaro.sdks.game.community;

class RefreshButtonClickListener extends RefreshClickListener {

	RefreshButtonClickListener(CommunityTopicFragment fragment) {
		super(fragment);
	}
}
