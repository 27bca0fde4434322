package com.bralaro.sdks.game.community.list;

import com.bralaro.sdks.game.community.CommunityDataSync;
import com.bralaro.sdks.game.community.api.ApiCallback;
import com.bralaro.sdks.game.community.model.RankItem;

/**
 * Reply of a follow or unfollow started from a rank row: flips the row's state and hands the
 * changed role to the other open lists.
 */
class FollowCallback implements ApiCallback {
    final RankAdapter adapter;
    final RankItem item;

    FollowCallback(RankAdapter adapter, RankItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onResult(String apiName, Object data, int code) {
        adapter.refreshView.showContent();
        if (code == 0) {
            // Each success flips the state rather than setting it from the reply. The count moves
            // with it: plus 1 for a follow, minus 1 for an unfollow.
            item.followed = !item.followed;
            item.followCount += item.followed ? 1 : -1;
            CommunityDataSync.update(item);
            adapter.notifyDataSetChanged();
        }
    }
}
