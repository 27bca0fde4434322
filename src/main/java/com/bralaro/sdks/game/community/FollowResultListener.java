package com.bralaro.sdks.game.community;

import com.bralaro.sdks.game.community.api.ApiCallback;
import com.bralaro.sdks.game.community.model.RankItem;
import com.bralaro.util.ResUtil;

/**
 * Reply of a follow or unfollow from the interest page: flips the button and the follower count,
 * and hands the change to the open rank lists.
 */
class FollowResultListener implements ApiCallback {
	final CommunityInterestFragment fragment;

	FollowResultListener(CommunityInterestFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(String apiName, Object data, int code) {
		// The loading view hides on every result, failed or not.
		fragment.contentView.hideLoading();
		if (code != 0) {
			return;
		}
		// The state flips only on success; the reply's data is not read.
		fragment.following = !fragment.following;
		// e.g. 10 followers become 11 on follow and 10 again on unfollow.
		fragment.followCount += fragment.following ? 1 : -1;
		String followText = fragment.following ? "vsgm_tony_follow_cancel" : "vsgm_tony_follow";
		fragment.followTextView.setText(ResUtil.getStringId(followText));
		fragment.followCountView.setText("(" + fragment.followCount
				+ fragment.getString(ResUtil.getStringId("vsgm_tony_follow")) + ")");
		// This copy is matched to the role's items in other lists by equals.
		RankItem item = new RankItem();
		item.userId = fragment.userId;
		item.roleId = fragment.roleId;
		item.serverId = fragment.serverId;
		item.followed = fragment.following;
		item.followCount = fragment.followCount;
		CommunityDataSync.update(item);
	}
}
