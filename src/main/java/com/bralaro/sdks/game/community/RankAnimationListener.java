package com.bralaro.sdks.game.community;

import android.view.View;
import android.view.animation.Animation;

/**
 * The own-rank text shows while its animation runs and hides when it has faded out.
 */
class RankAnimationListener implements Animation.AnimationListener {
	final RankFragment fragment;

	RankAnimationListener(RankFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		fragment.selfRankText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.selfRankText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
