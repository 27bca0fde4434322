/*
 * Keeps the community's tab bar in step with its pager: when a swipe selects a page, the tab at
 * the same index in TABS is checked.
 */
package com.bralaro.sdks.game.community;

import android.support.v4.view.ViewPager;

import com.bralaro.util.ResUtil;

class CommunityPageChangeListener implements ViewPager.OnPageChangeListener {
	/**
	 * Tab view names in page order, matching the three pages of CommunityPagerAdapter; the pager
	 * position indexes this array directly, so the two must keep the same length and order.
	 */
	private static final String[] TABS = {"radio_rank", "radio_topic", "radio_interest"};
	final CommunityFragment fragment;

	CommunityPageChangeListener(CommunityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		fragment.tabGroup.check(ResUtil.getViewId(TABS[position]));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
