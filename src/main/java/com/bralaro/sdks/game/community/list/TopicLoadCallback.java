/*
 * Turns one topic-page reply into TopicInfo rows in a TopicAdapter, then updates the adapter's
 * loading flag, refresh spinner, load-more switch and content state.
 */
package com.bralaro.sdks.game.community.list;

import com.bralaro.sdks.game.community.api.ApiCallback;
import com.bralaro.sdks.game.community.model.TopicInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles one page of a topic list (data.list rows); page 1 replaces the list.
 */
class TopicLoadCallback implements ApiCallback {
    private final int page;
    final TopicAdapter adapter;

    TopicLoadCallback(TopicAdapter adapter, int page) {
        this.adapter = adapter;
        this.page = page;
    }

    @Override
    public void onResult(String apiName, Object data, int code) {
        // Cleared first, so a failed reply still lets the next page request run.
        adapter.loading = false;
        adapter.refreshLayout.setRefreshing(false);
        // A nonzero code or a payload that is not an object shows state 1 and keeps the rows
        // already shown.
        if (code != 0 || !(data instanceof JSONObject)) {
            adapter.refreshView.showState(1);
            return;
        }
        JSONArray list = ((JSONObject) data).optJSONArray("list");
        if (page == 1) {
            adapter.items.clear();
        }
        int count = list == null ? 0 : list.length();
        for (int i = 0; i < count; i++) {
            adapter.items.add(TopicInfo.fromJson(list.optJSONObject(i)));
        }
        // Example with pageSize 20: 20 rows turn load more on and 12 turn it off; a missing list
        // counts as 0.
        adapter.setLoadMoreEnabled(count >= adapter.pageSize);
        adapter.notifyDataSetChanged();
        // State 4 is shown only when no rows are left after this page, which can happen only on
        // page 1.
        if (adapter.items.isEmpty()) {
            adapter.refreshView.showState(4);
        } else {
            adapter.refreshView.showContent();
        }
    }
}
