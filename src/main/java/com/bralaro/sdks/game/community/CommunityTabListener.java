package com.bralaro.sdks.game.community;

import android.content.res.Configuration;
import android.support.v4.app.FragmentManager;
import android.widget.RadioGroup;

import com.bralaro.util.ResUtil;

/**
 * A tab shows its page: child pages shown over the pager are closed, and in landscape the tab
 * bar slides out again.
 */
class CommunityTabListener implements RadioGroup.OnCheckedChangeListener {
	final CommunityFragment fragment;

	CommunityTabListener(CommunityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any tab other than rank or topic means the interest page, 2.
		int page = 2;
		if (checkedId == ResUtil.getViewId("radio_rank")) {
			page = 0;
		} else if (checkedId == ResUtil.getViewId("radio_topic")) {
			page = 1;
		}
		// Popping the whole child back stack closes pages shown over the pager before it switches.
		fragment.getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// false switches without the scroll animation.
		fragment.viewPager.setCurrentItem(page, false);
		if (fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fragment.hideMenu();
		}
	}
}
