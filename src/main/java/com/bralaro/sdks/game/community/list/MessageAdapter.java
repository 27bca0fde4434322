/*
 * Shows one paged list of community messages, either activity messages (mode 0) or system messages
 * (mode 1), with pull-to-refresh, a refresh button and load-more paging. loadPage builds a signed
 * request with the page number and page size, and gives it a MessageLoadCallback. That callback
 * fills items, total and unreadCount, and clears the loading flag that loadPage sets. Row taps go
 * through onClick: tapping a plain message expands or collapses it and marks it read, while
 * tapping the selection area toggles that message's selected flag. Changes in the unread or
 * selected count are passed to the optional MessageListener before the list is redrawn.
 */
package com.bralaro.sdks.game.community.list;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norretro.view.LoadingListener;
import com.bralaro.define.AvatarStore;
import com.bralaro.sdks.game.base.LoadMoreAdapter;
import com.bralaro.sdks.game.community.api.ApiRequest;
import com.bralaro.sdks.game.community.model.MessageInfo;
import com.bralaro.sdks.game.manager.ContentStateHelper;
import com.bralaro.util.CarrierUtils;
import com.bralaro.util.ResUtil;

import java.util.List;

import org.json.JSONArray;

public class MessageAdapter extends LoadMoreAdapter implements View.OnClickListener {
    /**
     * total is set from the server response; unreadCount is rebuilt on each load and lowered here
     * as messages are marked read.
     */
    public int total;
    public int unreadCount;
    Context context;
    int mode;
    int pageSize = 10;
    /**
     * Set by loadPage and cleared in MessageLoadCallback.onResult, so a page request made while
     * another is pending is dropped.
     */
    boolean loading;
    /**
     * Counts items whose selected flag is set; onClick and deleteSelected keep it in step by
     * adjusting it rather than recounting.
     */
    private int selectedCount = 0;
    private LayoutInflater inflater;
    LoadingListener refreshView;
    SwipeRefreshLayout refreshLayout;
    MessageListener listener;

    public MessageAdapter(Context context, ListView listView, SwipeRefreshLayout refreshLayout, int mode) {
        super(context, MessageInfo[].class);
        this.context = context;
        this.mode = mode;
        inflater = LayoutInflater.from(context);


        this.refreshView = ContentStateHelper.attach(listView);
        this.refreshView.setOnRefreshButtonClickListener(new LoadingListener.OnRefreshButtonClickListener() {
            @Override
            public void onRefreshButtonClick() {
                refresh();
            }
        });

        this.refreshLayout = refreshLayout;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe refresh stays off unless row 0 is visible with its top at or below the
                // list's top padding, so pulling down mid-list scrolls instead of refreshing; with
                // no child views it is also off.
                boolean enable = false;
                if (view != null && view.getChildCount() > 0) {
                    // check whether first visible item is at the top
                    boolean firstItemAtTheTop = (firstVisibleItem == 0) && (view.getChildAt(firstVisibleItem).getTop() >= view
                            .getPaddingTop());
                    // enabling or disabling the refresh layout
                    enable = firstItemAtTheTop;
                }
                MessageAdapter.this.refreshLayout.setEnabled(enable);
            }
        });
        this.refreshLayout.setColorSchemeColors(Color.GREEN);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Page numbers start at 1 and follow from how many items are held: 0 items gives page 1, and
     * 20 items with pageSize 10 gives page 3.
     */
    public void loadNextPage() {
        final int curPage = items.size() / pageSize + 1;
        loadPage(curPage);
    }

    public void loadPage(final int curPage) {
        // Only one request runs at a time; calls made while loading is true are ignored, a refresh
        // included.
        if (!loading) {
            loading = true;


            ApiRequest req = null;
            if (mode == 0) { //活动消息
                req = ApiRequest.activityMessages();
            } else if (mode == 1) { //系统消息
                req = ApiRequest.systemMessages();
            }
            req.attachSign();

            //分页数据, 第几页 current
            req.addParam("current", curPage);
            //每页显示 per_page
            req.addParam("per_page", pageSize);

            // The callback keeps the page number, so page 1 can replace the list while later pages
            // append.
            req.setListener(new MessageLoadCallback(this, curPage));
        }
    }

    public void refresh() {
        // Page 1 makes MessageLoadCallback clear items and the unread tally before adding results.
        final int curPage = 1;
        loadPage(curPage);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Returns the ids of selected items in list order; with nothing selected the array is empty.
     */
    public JSONArray getSelectedIds() {
        JSONArray jsonArray = new JSONArray();
        for (MessageInfo item : (List<MessageInfo>) items) {
            if (item.selected) {
                jsonArray.put(item.id);
            }
        }
        return jsonArray;
    }

    public void deleteSelected() {
        // Stepping i back after a removal re-checks the item that shifted into slot i: for [A*,
        // B*, C], A and B are both removed at index 0 and C stays.
        for (int i = 0; i < items.size(); i++) {
            MessageInfo item = (MessageInfo) items.get(i);
            if (item.selected) {
                items.remove(i);
                i--;
                // Each removed item lowers the count by one, matching the one it gained when it
                // was selected.
                selectedCount--;
            }
        }
        if (listener != null) {
            listener.onSelectedCountChanged(mode, selectedCount);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Row views carry their MessageViewHolder as tag, while the selection area carries its
        // Integer position; the tag's type tells the two kinds of click apart.
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        if (tag instanceof MessageViewHolder) {
            MessageViewHolder viewHolder = (MessageViewHolder) tag;
            MessageInfo info = (MessageInfo) getItem(viewHolder.position);

            //如果该消息为缺省消息（有点击事件），那就点击文本部分内容，显示省略/全部
            if (info.type == 0) {
                // The stored flag is applied before it is flipped, so each tap alternates between
                // single-line and full text.
                viewHolder.contentText.setSingleLine(viewHolder.singleLine);
                viewHolder.singleLine = !viewHolder.singleLine;

                //标记消息为已读
                if (info.readState == 0) {
                    AvatarStore.markRead(context, info.id);
                    viewHolder.markedRead = true;
                    info.readState = 1;
                    unreadCount--;

                    if (listener != null) {
                        listener.onUnreadCountChanged(mode, total, unreadCount);
                    }

                    notifyDataSetChanged();
                }
            } else if (listener != null) {
                // Non-plain message types are not expanded here; the tap is handed to the listener
                // with the message.
                listener.onMessageClick(info);
            }
        } else {
            // The tag was set from the bound position in getContentView, so parsing its text gives
            // the index back.
            int position = Integer.valueOf(tag.toString());
            MessageInfo info = (MessageInfo) getItem(position);
            // Toggling moves selectedCount by one either way, so two taps on the same row leave it
            // unchanged.
            info.selected = !info.selected;
            if (info.selected) {
                selectedCount++;
            } else {
                selectedCount--;
            }
            if (listener != null) {
                listener.onSelectedCountChanged(mode, selectedCount);
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view; its holder is stored as the
        // view's tag and reused on later binds.
        if (convertView == null) {
            viewHolder = new MessageViewHolder(this);
            convertView = inflater.inflate(ResUtil.getLayoutId("vsgm_tony_community_message_detail_item"), null);
            viewHolder.nameText = (TextView) convertView.findViewById(ResUtil.getViewId("role_name"));
            viewHolder.timeText = (TextView) convertView.findViewById(ResUtil.getViewId("time_line"));
            viewHolder.contentText = (TextView) convertView.findViewById(ResUtil.getViewId("message_content"));
            viewHolder.unreadPoint = convertView.findViewById(ResUtil.getViewId("unread_point"));   //read-unread
            viewHolder.selectPoint = convertView.findViewById(ResUtil.getViewId("select_point"));   //select-unselect
            viewHolder.selectClickView = convertView.findViewById(ResUtil.getViewId("select_click_view"));
            viewHolder.rootView = convertView.findViewById(ResUtil.getViewId("root_view"));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }

        MessageInfo messageInfo = (MessageInfo) getItem(position);

        // Recycled rows are rebound here: type 0 shows the message's own name and text, while
        // other types show the sender's role name and a fixed string chosen for types 1 to 3.
        viewHolder.timeText.setText(CarrierUtils.formatTime(context.getResources(), messageInfo.time));
        if (messageInfo.type == 0) {//类型为缺省的，显示消息
            viewHolder.nameText.setText(messageInfo.name);
            viewHolder.contentText.setText(messageInfo.content);
        } else {//系统消息，显示 发送消息的用户
            viewHolder.nameText.setText(messageInfo.roleName);

            if (messageInfo.type == 1) {
                viewHolder.contentText.setText(ResUtil.getStringId("vsgm_tony_follow_ur_rank"));
            } else if (messageInfo.type == 2) {
                viewHolder.contentText.setText(ResUtil.getStringId("vsgm_tony_follow_ur_topic"));
            } else if (messageInfo.type == 3) {
                viewHolder.contentText.setText(ResUtil.getStringId("vsgm_tony_reply_ur_topic"));
            }
        }

        if (messageInfo.readState == 0) {
            viewHolder.unreadPoint.setVisibility(View.VISIBLE);
        } else {
            viewHolder.unreadPoint.setVisibility(View.GONE);
        }

        // Mode 1 rows hide the selection dot; in mode 0 the dot's drawable follows the selected
        // flag.
        if (mode == 1) {//系统消息，不需要选择，所以不需要显示已选/未选
            viewHolder.selectPoint.setVisibility(View.GONE);
        } else {
            if (messageInfo.selected) {
                viewHolder.selectPoint.setBackgroundResource(ResUtil.getDrawableId("vsgm_tony_green_point_bg"));
            } else {
                viewHolder.selectPoint.setBackgroundResource(ResUtil.getDrawableId("vsgm_tony_gray_point_bg"));
            }
        }

        // The position tag is refreshed on every bind because a recycled row may now show a
        // different item.
        viewHolder.selectClickView.setTag(position);
        viewHolder.selectClickView.setOnClickListener(this);

        convertView.setOnClickListener(this);

        // Also refreshed per bind, since onClick reads the holder's position to find the tapped
        // item.
        viewHolder.position = position;
        return convertView;
    }

    @Override
    public void onLoadMore() {
        loadNextPage();
    }
}
