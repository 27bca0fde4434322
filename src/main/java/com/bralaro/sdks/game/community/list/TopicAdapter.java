/*
 * Lists topics page by page: followed topics (type 0), published topics (type 1) or replied topics
 * (any other type), with pull-to-refresh, a refresh button and load-more paging. When a user id is
 * given, each request is narrowed to that user, role and server. loadPage sends a signed request
 * answered by TopicLoadCallback, and the loading flag keeps one request in flight. Row binding
 * lives in the static bindTopic, which getContentView calls for every row.
 */
package com.bralaro.sdks.game.community.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norretro.view.LoadingListener;
import com.bralaro.sdks.game.base.LoadMoreAdapter;
import com.bralaro.sdks.game.community.api.ApiRequest;
import com.bralaro.sdks.game.community.model.TopicInfo;
import com.bralaro.sdks.game.manager.ContentStateHelper;
import com.bralaro.util.CarrierUtils;
import com.bralaro.util.DisplayUtil;
import com.bralaro.util.ResUtil;

public class TopicAdapter extends LoadMoreAdapter {
    int pageSize = 10;
    /**
     * Set in loadPage; while it is true, further page requests are ignored, refreshes included.
     */
    boolean loading;
    private int type; //类型，0 = 话题广场(关注)， 1= 我的话题， 2=回复的话题
    /**
     * Only userId is checked before sending, so when it is non-null, roleId and serverId are sent
     * as given.
     */
    private String userId;
    private String roleId;
    private String serverId;
    LoadingListener refreshView;
    SwipeRefreshLayout refreshLayout;
    private Context context;
    private LayoutInflater inflater;

    public TopicAdapter(Context context, ListView listView, SwipeRefreshLayout refreshLayout, int type, String userId, String roleId, String serverId) {
        super(context, TopicInfo[].class);
        this.context = context;
        this.type = type;
        inflater = LayoutInflater.from(context);
        this.userId = userId;
        this.roleId = roleId;
        this.serverId = serverId;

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
                // Swipe refresh is on only while row 0 sits at the top of the list; otherwise a
                // downward pull scrolls.
                boolean enable = false;
                if (view != null && view.getChildCount() > 0) {
                    // check whether first visible item is at the top
                    boolean firstItemAtTheTop = (firstVisibleItem == 0) && (view.getChildAt(firstVisibleItem).getTop() >= view
                            .getPaddingTop());
                    // enabling or disabling the refresh layout
                    enable = firstItemAtTheTop;
                }
                TopicAdapter.this.refreshLayout.setEnabled(enable);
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
     * Static and without a holder: it looks up each view by id on every call, so it works on any
     * view inflated from a layout with these ids. Counts are shown as plain numbers, and the like,
     * reply and follow icons are sized to 15dp with 2dp padding.
     */
    public static void bindTopic(Context context, View convertView, TopicInfo info) {
        TextView titleTv = (TextView) convertView.findViewById(ResUtil.getViewId("topic_title"));
        titleTv.setText(info.title);
        TextView likesCountTv = (TextView) convertView.findViewById(ResUtil.getViewId("likes_count"));
        likesCountTv.setText(info.likeCount + "");
        TextView repliesCountTv = (TextView) convertView.findViewById(ResUtil.getViewId("replies_count"));
        repliesCountTv.setText(info.replyCount + "");
        TextView followsCountTv = (TextView) convertView.findViewById(ResUtil.getViewId("follows_count"));
        followsCountTv.setText(info.followCount + "");

        TextView timeLineTv = (TextView) convertView.findViewById(ResUtil.getViewId("time_line"));
        timeLineTv.setText(CarrierUtils.formatTime(context.getResources(), info.time));

        // Bounds must be set for setCompoundDrawables to draw the icon; the same 15dp square is
        // reused for all three icons.
        Drawable likeIcon = context.getResources().getDrawable(ResUtil.getDrawableId("vsgm_tony_icon_like"));
        int iconWidth = DisplayUtil.dpToPx(context, 15.0F);
        likeIcon.setBounds(0, 0, iconWidth, iconWidth);
        likesCountTv.setCompoundDrawables(likeIcon, null, null, null);
        likesCountTv.setCompoundDrawablePadding(DisplayUtil.dpToPx(context, 2.0F));

        Drawable repliesIcon = context.getResources().getDrawable(ResUtil.getDrawableId("vsgm_tony_icon_repliy"));
        repliesIcon.setBounds(0, 0, iconWidth, iconWidth);
        repliesCountTv.setCompoundDrawables(repliesIcon, null, null, null);
        repliesCountTv.setCompoundDrawablePadding(DisplayUtil.dpToPx(context, 2.0F));

        Drawable followsIcon = context.getResources().getDrawable(ResUtil.getDrawableId("vsgm_tony_icon_follow"));
        followsIcon.setBounds(0, 0, iconWidth, iconWidth);
        followsCountTv.setCompoundDrawables(followsIcon, null, null, null);
        followsCountTv.setCompoundDrawablePadding(DisplayUtil.dpToPx(context, 2.0F));
    }

    public void loadNextPage() {
        // Page numbers start at 1 and follow the item count: 30 items at 10 per page requests page
        // 4.
        final int curPage = items.size() / pageSize + 1;
        loadPage(curPage);
    }

    public void loadPage(final int curPage) {
        if (!loading) {
            loading = true;


            ApiRequest req;
            if (type == 0) { //关注话题
                req = ApiRequest.followTopic();
            } else if (type == 1) { //发布话题
                req = ApiRequest.publishTopic();
            } else { //回复话题
                req = ApiRequest.replyTopic();
            }
            req.attachSign();

            //分页数据, 第几页 current
            req.addParam("current", curPage);
            //每页显示 per_page
            req.addParam("per_page", pageSize);

            //如果指定了用户，传入用户信息（user_id、role_id、server_id）
            if (userId != null) {
                req.addParam("user_id", userId);
                req.addParam("role_id", roleId);
                req.addParam("server_id", serverId);
            }

            // The callback is given the page number it answers.
            req.setListener(new TopicLoadCallback(this, curPage));
        }
    }

    public void refresh() {
        // Page 1 restarts paging from the first page.
        final int curPage = 1;
        loadPage(curPage);
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {

        // Only a missing recycled view triggers inflation; with no holder, bindTopic rebinds every
        // field each time.
        if (convertView == null) {
            convertView = inflater.inflate(ResUtil.getLayoutId("vsgm_tony_community_topic_item"), null);
        }
        TopicInfo info = (TopicInfo) getItem(position);
        bindTopic(context, convertView, info);
        return convertView;
    }


    @Override
    public void onLoadMore() {
        loadNextPage();
    }

}
