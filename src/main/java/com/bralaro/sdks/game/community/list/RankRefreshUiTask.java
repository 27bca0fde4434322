/*
 * Redraws a ranking list: run calls notifyDataSetChanged on the owner of its RankRefreshCallback.
 */
package com.bralaro.sdks.game.community.list;

class RankRefreshUiTask implements Runnable {
    final RankRefreshCallback callback;

    RankRefreshUiTask(RankRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.owner.notifyDataSetChanged();
    }
}
