package com.bralaro.sdks.game.community;

import com.norretro.view.LoadingListener;

/**
 * The refresh button of a page's error state reloads the page.
 */
class RefreshClickListener implements LoadingListener.OnRefreshButtonClickListener {
	final CommunityBaseFragment fragment;

	RefreshClickListener(CommunityBaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefreshButtonClick() {
		// Pages that do not override onReload do nothing here.
		fragment.onReload();
	}
}
