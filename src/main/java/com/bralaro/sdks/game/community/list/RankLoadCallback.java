/*
 * Turns one ranking-page reply into RankItem rows in a RankAdapter and gives each row the value of
 * the adapter's ranking type. It then updates the adapter's loading flag, refresh spinner,
 * load-more switch, content state and listener. Each instance belongs to one page number: page 1
 * empties the list first, and later pages append.
 */
package com.bralaro.sdks.game.community.list;

import com.bralaro.sdks.game.community.api.ApiCallback;
import com.bralaro.sdks.game.community.model.RankItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles one page of a ranking: data.list rows, data.my_rank (the current role's rank, "0" when
 * not ranked) and data.note (the ranking's rules).
 */
class RankLoadCallback implements ApiCallback {
    private final int page;
    final RankAdapter adapter;

    RankLoadCallback(RankAdapter adapter, int page) {
        this.adapter = adapter;
        this.page = page;
    }

    @Override
    public void onResult(String apiName, Object data, int code) {
        // Cleared before any check, so a failed reply still lets the next page request run.
        adapter.loading = false;
        adapter.refreshLayout.setRefreshing(false);
        // A nonzero code or a payload that is not an object shows state 1 and leaves the current
        // rows as they are; the listener is not called.
        if (code != 0 || !(data instanceof JSONObject)) {
            adapter.refreshView.showState(1);
            return;
        }
        JSONObject json = (JSONObject) data;
        JSONArray list = json.optJSONArray("list");
        if (page == 1) {
            adapter.items.clear();
        }
        // A missing list counts as 0 rows, so a later page with no rows keeps the existing items
        // and turns load more off.
        int count = list == null ? 0 : list.length();
        for (int i = 0; i < count; i++) {
            RankItem item = RankItem.fromJson(list.optJSONObject(i));
            // Type 0 ranks by battle power and any other type by money, so the same row parsed for
            // a type-1 list shows its money.
            item.rankValue = adapter.type == 0 ? item.battle : item.money;
            adapter.items.add(item);
        }
        // a full page means there may be more
        adapter.setLoadMoreEnabled(count >= adapter.pageSize);
        adapter.notifyDataSetChanged();
        if (adapter.items.isEmpty()) {
            adapter.refreshView.showState(4);
        } else {
            adapter.refreshView.showContent();
        }
        // my_rank arrives as null when the key is absent, and note as null when there is no
        // object.
        if (adapter.listener != null) {
            adapter.listener.updateSelfRank(adapter.type, json.optString("my_rank", null));
            adapter.listener.onNoteLoaded(adapter.type, json.optJSONObject("note"));
        }
    }
}
