/*
 * Fills the interest page from one combined reply. Each optional section (followed ranks, topics,
 * messages) is bound only when its object is present, with its count and list.
 */
package com.bralaro.sdks.game.community;

import com.bralaro.sdks.game.community.api.ApiCallback;

import org.json.JSONObject;

/**
 * Reply of /follow/all for the interest page: the role's header, its followed ranks and topics,
 * and (for one's own page) the latest messages.
 */
class ProfileLoadListener implements ApiCallback {
	final CommunityInterestFragment fragment;

	ProfileLoadListener(CommunityInterestFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(String apiName, Object data, int code) {
		// Cleared before any check, so a failed or late reply never leaves the page marked as
		// loading.
		fragment.loading = false;
		if (code != 0 || !(data instanceof JSONObject)) {
			// Any nonzero code or a payload that is not an object shows state 1 and binds nothing.
			fragment.contentView.showState(1);
			return;
		}
		fragment.contentView.showContent();
		// The reply can arrive after the page's view is gone; the content state is still switched,
		// but no views are bound.
		if (fragment.getView() == null) {
			return;
		}
		JSONObject json = (JSONObject) data;
		fragment.roleName = json.optString("role_name");
		fragment.serverName = json.optString("server_name");
		// A missing avatar stays null rather than an empty string, and following is true only for
		// the value 1.
		fragment.bindUserInfo(fragment.roleName, json.optString("role_level"), json.optString("profession"),
				fragment.serverName, json.optString("avatar", null), json.optInt("following") == 1,
				json.optInt("follow_count"), json.optInt("battle_rank"), json.optInt("wealth_rank"));
		JSONObject ranks = json.optJSONObject("follow_rank");
		if (ranks != null) {
			fragment.bindFollowRank(ranks.optInt("count"), ranks.optJSONArray("list"));
		}
		JSONObject topics = json.optJSONObject("follow_topic");
		if (topics != null) {
			fragment.bindFollowTopics(topics.optInt("count"), topics.optJSONArray("list"));
		}
		JSONObject messages = json.optJSONObject("message");
		if (messages != null) {
			fragment.bindMessages(messages.optInt("count"), messages.optJSONArray("list"));
		}
	}
}
