/*
 * Copies newer follow and photo data from CommunityDataSync into the items a RankAdapter already
 * lists, then posts a RankRefreshUiTask through the activity's runOnUiThread.
 */
package com.bralaro.sdks.game.community.list;

import com.bralaro.sdks.game.community.CommunityDataSync;
import com.bralaro.sdks.game.community.DataUpdateCallback;
import com.bralaro.sdks.game.community.model.RankItem;

class RankRefreshCallback implements DataUpdateCallback {
    final RankAdapter owner;

    RankRefreshCallback(RankAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onDataUpdated() {
        for (int i = 0; i < owner.items.size(); i++) {

            RankItem oldItem = (RankItem) owner.items.get(i);
            RankItem newItem = (RankItem) CommunityDataSync.getLatest(oldItem);
            // Only a different instance from getLatest counts as an update; a zero follow count or
            // empty photo URL keeps the old value, and one UI task is posted per changed item.
            if (oldItem != newItem) {
                if (newItem.followCount != 0) {
                    oldItem.followCount = newItem.followCount;
                    oldItem.followed = newItem.followed;
                }

                if (newItem.photoUrl != null && newItem.photoUrl.length() > 0) {
                    oldItem.photoUrl = newItem.photoUrl;
                }
                owner.activity.runOnUiThread(new RankRefreshUiTask(this));
            }

        }
    }
}
