/*
 * The same fixed-view pager as MessagePagerAdapter, with the ranking page as its owner.
 */
package com.bralaro.sdks.game.community;

class RankPagerAdapter extends MessagePagerAdapter {

	RankPagerAdapter(RankFragment fragment) {
		super(fragment);
	}
}
