/*
 * Maps the forum web view's load events onto the topic page's content-state helper.
 */
package com.bralaro.sdks.game.community;

import com.norretro.view.ServicesViewListener;

/**
 * Shows the forum web view's states on the topic page.
 */
class TopicServicesViewListener implements ServicesViewListener {
	final CommunityTopicFragment fragment;

	TopicServicesViewListener(CommunityTopicFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onNetworkExpire() {
		// An expired network session reloads the page instead of showing an error.
		fragment.refresh();
	}

	@Override
	public void onStart() {
		fragment.stateHelper.showLoading();
	}

	@Override
	public void onSuccess(String json) {
		fragment.stateHelper.showContent();
	}

	@Override
	public void onFailure(int errCode) {
		// Every failure shows error state 1, whatever errCode is; an empty reply shows state 4
		// instead.
		fragment.stateHelper.showError(1);
	}

	@Override
	public void onNodata() {
		fragment.stateHelper.showState(4);
	}
}
