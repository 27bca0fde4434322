package com.bralaro.sdks.game.community;

import android.view.View;
import android.view.animation.Animation;

/**
 * The tab bar is visible while it slides in and gone once it has slid out.
 */
class SlideAnimationListener implements Animation.AnimationListener {
	final CommunityFragment fragment;
	private final boolean show;

	SlideAnimationListener(CommunityFragment fragment, boolean show) {
		this.fragment = fragment;
		this.show = show;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Visible from the start, so the slide-in is seen.
		if (show) {
			fragment.tabGroup.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// GONE only once the slide-out ends, so the bar stays visible while moving and then frees
		// its space.
		if (!show) {
			fragment.tabGroup.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
