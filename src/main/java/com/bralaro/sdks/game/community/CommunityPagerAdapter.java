package com.bralaro.sdks.game.community;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The community's pages in tab order: ranks, topics, my follows. Each page is made once and kept,
 * so getItem always returns the page that is shown.
 */
class CommunityPagerAdapter extends FragmentPagerAdapter {
	final CommunityFragment fragment;
	/**
	 * One slot per tab; getCount is this length, so a new tab needs a bigger array and a branch
	 * below.
	 */
	private final Fragment[] pages = new Fragment[3];

	CommunityPagerAdapter(CommunityFragment fragment, FragmentManager fm) {
		super(fm);
		this.fragment = fragment;
	}

	@Override
	public Fragment getItem(int position) {
		if (pages[position] == null) {
			// 0 is ranks, 1 is topics, any other position the interest page.
			pages[position] = position == 0 ? new RankFragment()
					: position == 1 ? new CommunityTopicFragment() : new CommunityInterestFragment();
		}
		return pages[position];
	}

	@Override
	public int getCount() {
		return pages.length;
	}
}
