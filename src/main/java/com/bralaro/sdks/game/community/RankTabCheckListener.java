package com.bralaro.sdks.game.community;

import android.widget.RadioGroup;

import com.bralaro.util.ResUtil;

/**
 * The wealth tab is page 1 when both rankings are shown, else the only page.
 */
class RankTabCheckListener implements RadioGroup.OnCheckedChangeListener {
	final RankFragment fragment;

	RankTabCheckListener(RankFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		boolean wealth = checkedId == ResUtil.getViewId("tab_wealth");
		// With one page, either tab maps to page 0.
		fragment.viewPager.setCurrentItem(wealth && fragment.viewPager.getAdapter().getCount() == 2 ? 1 : 0);
		// Runs after the page change, so the button matches the page shown.
		fragment.updateNoteButton();
	}
}
