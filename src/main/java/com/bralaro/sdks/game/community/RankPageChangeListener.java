/*
 * Keeps the ranking tabs and the rules button in step with the ranking pager.
 */
package com.bralaro.sdks.game.community;

import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.bralaro.util.ResUtil;

/**
 * A swipe between the two rankings checks the matching tab.
 */
class RankPageChangeListener implements ViewPager.OnPageChangeListener {
	final RankFragment fragment;

	RankPageChangeListener(RankFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The tabs are synced only when both rankings are paged, because with one page position 0
		// could be either ranking. getView() is null once the view is destroyed.
		if (fragment.viewPager.getAdapter().getCount() == 2 && fragment.getView() != null) {
			RadioGroup tabGroup = (RadioGroup) fragment.getView().findViewById(ResUtil.getViewId("rank_tab_group"));
			tabGroup.check(ResUtil.getViewId(position == 0 ? "tab_battle" : "tab_wealth"));
		}
		// Runs on every page change, even with one page, so the rules button always follows the
		// ranking that is shown.
		fragment.updateNoteButton();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
