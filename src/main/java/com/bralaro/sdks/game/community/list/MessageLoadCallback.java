/*
 * Handles the reply to one MessageAdapter page request, writing directly into the adapter's items,
 * counts and paging state. It is bound to the page number it was created for, and that number
 * decides whether the list is replaced or extended.
 */
package com.bralaro.sdks.game.community.list;

import com.bralaro.define.AvatarStore;
import com.bralaro.sdks.game.community.api.ApiCallback;
import com.bralaro.sdks.game.community.model.MessageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MessageLoadCallback implements ApiCallback {

    private final int page;
    final MessageAdapter adapter;

    MessageLoadCallback(MessageAdapter adapter, int page) {
        this.adapter = adapter;
        this.page = page;
    }

    @Override
    public void onResult(String apiName, Object response, int code) {
        // Reset first on success or failure, so the adapter accepts the next request and the swipe
        // spinner stops.
        adapter.loading = false;
        adapter.refreshLayout.setRefreshing(false);
        if (code == 0) {

            adapter.refreshView.showContent();
            // Page 1 is a refresh: old items and the local unread tally are dropped before the new
            // data is added.
            if (page == 1) {
                adapter.items.clear();
                adapter.unreadCount = 0;
            }

            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                JSONArray dataArray = jsonObject.optJSONArray("data");
                // An empty page returns early, skipping total and load-more updates, and shows
                // state 4. An empty later page also hides the list state.
                if (dataArray.length() == 0) {
                    adapter.notifyDataSetChanged();
                    adapter.refreshView.showState(4);
                    return;
                }
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.optJSONObject(i);
                    MessageInfo messageInfo = MessageInfo.fromJson(item);
                    //如果是缺省消息，添加未读消息数
                    if (messageInfo.type == 0) {
                        if (!AvatarStore.isRead(adapter.context, messageInfo.id)) { //未读
                            adapter.unreadCount++;
                            messageInfo.readState = 0;
                        } else {
                            messageInfo.readState = 1;
                        }
                    }
                    adapter.items.add(messageInfo);
                }

                adapter.total = Integer.valueOf(jsonObject.optString("total"));
                // A server "unread" value replaces the local tally; without it, the tally just
                // computed is kept.
                String unreadStr = jsonObject.optString("unread", adapter.unreadCount + "");
                adapter.unreadCount = Integer.valueOf(unreadStr);
                if (adapter.listener != null && adapter.unreadCount >= 0) {
                    adapter.listener.onUnreadCountChanged(adapter.mode, adapter.total, adapter.unreadCount);
                }

                // More pages exist while total exceeds what the pages loaded so far hold: total 25
                // at page 2 gives 25 > 20, so load-more is enabled; at page 3, 25 > 30 fails.
                if (adapter.total > page * adapter.pageSize) {
                    adapter.setLoadMoreEnabled(true);
                } else {
                    adapter.setLoadMoreEnabled(false);
                }
                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            // Any non-zero code shows state 1 and leaves the current items as they are.
            adapter.refreshView.showState(1);
        }
    }
}
