/*
 * Lists a paged ranking of player roles, by battle value when type is 0 and by wealth otherwise,
 * with pull-to-refresh, a refresh button and load-more paging. loadPage sends a signed page
 * request answered by RankLoadCallback, and the loading flag keeps requests to one at a time. A
 * tap on a row goes to the optional RankListener; a tap on the follow area calls followAt, which
 * sends a follow request handled by FollowCallback. The constructor registers a
 * RankRefreshCallback with CommunityDataSync so that follow counts, follow state and photos can be
 * copied into the listed items.
 */
package com.bralaro.sdks.game.community.list;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.norretro.view.LoadingListener;
import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.sdks.game.base.LoadMoreAdapter;
import com.bralaro.sdks.game.community.CommunityDataSync;
import com.bralaro.sdks.game.community.api.ApiRequest;
import com.bralaro.sdks.game.community.model.RankItem;
import com.bralaro.sdks.game.manager.ContentStateHelper;
import com.bralaro.util.CarrierUtils;
import com.bralaro.util.DisplayUtil;
import com.bralaro.util.ResUtil;

public class RankAdapter extends LoadMoreAdapter implements View.OnClickListener {
    String title;
    int type;
    Activity activity;
    int pageSize = 10;
    /**
     * Set in loadPage; while it is true, further page requests are dropped.
     */
    boolean loading;
    private LayoutInflater inflater;
    LoadingListener refreshView;
    SwipeRefreshLayout refreshLayout;
    RankListener listener;

    public RankAdapter(Activity activity, int type, ListView listView, SwipeRefreshLayout refreshLayout) {
        super(activity, RankItem[].class);
        this.activity = activity;
        this.type = type;
        inflater = LayoutInflater.from(activity);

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
                // Pull-to-refresh is allowed only when the first row sits fully at the top;
                // further down, the gesture scrolls the list.
                boolean enable = false;
                if (view != null && view.getChildCount() > 0) {
                    // check whether first visible item is at the top
                    boolean firstItemAtTheTop = (firstVisibleItem == 0) && (view.getChildAt(firstVisibleItem).getTop() >= view
                            .getPaddingTop());
                    // enabling or disabling the refresh layout
                    enable = firstItemAtTheTop;
                }
                RankAdapter.this.refreshLayout.setEnabled(enable);
            }
        });
        this.refreshLayout.setColorSchemeColors(Color.GREEN);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Registered under RankItem.class; when told of data updates, the callback patches listed
        // items from CommunityDataSync.getLatest.
        CommunityDataSync.register(RankItem.class, new RankRefreshCallback(this));

    }

    public void setListener(RankListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void loadNextPage() {
        // Pages are numbered from 1 by the items already held: 10 items with pageSize 10 requests
        // page 2.
        final int curPage = items.size() / pageSize + 1;
        loadPage(curPage);
    }

    public void loadPage(final int curPage) {
        // A pending request blocks new ones, including refreshes from the swipe or the refresh
        // button.
        if (!loading) {
            loading = true;
            ApiRequest req;
            if (type == 0) {
                req = ApiRequest.fightingRank();
            } else {//财富
                req = ApiRequest.moneyRank();
            }
            req.attachSign();

            //分页数据, 第几页 current
            req.addParam("current", curPage);
            //每页显示 per_page
            req.addParam("per_page", pageSize);

            req.setListener(new RankLoadCallback(this, curPage));
        }
    }

    public void refresh() {
        // Page 1 asks for the ranking from its start.
        final int curPage = 1;
        loadPage(curPage);
    }

    /**
     * 对指定位置的角色发起关注请求
     */
    private void followAt(final int position) {
        // roleFollow is given the item's current followed flag, the same flag that labels the
        // row's button as follow or cancel.
        final RankItem item = (RankItem) getItem(position);
        ApiRequest request = ApiRequest.roleFollow(item.followed);
        request.attachSign();

        //关注的目标角色信息 following_user_id、following_role_id、following_server_id、
        // following_role_name、following_server_name
        request.addParam("following_user_id", item.userId);
        request.addParam("following_role_id", item.roleId);
        request.addParam("following_server_id", item.serverId);
        request.addParam("following_role_name", item.roleName);
        request.addParam("following_server_name", item.serverName);

        // Shows state 0 while the follow request is pending; the listed items are not changed
        // here.
        refreshView.showState(0);

        // FollowCallback receives the item itself rather than its position.
        request.setListener(new FollowCallback(this, item));
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void onClick(View v) {

        // Row views hold their RankViewHolder as tag and the follow area holds an Integer
        // position, so the tag's type picks the action; untagged views do nothing.
        Object tag = v.getTag();
        if (tag != null && tag instanceof RankViewHolder) {//点击item事件
            RankViewHolder viewHolder = (RankViewHolder) tag;
            if (listener != null) {
                RankItem info = (RankItem) getItem(viewHolder.position);
                listener.onRankItemClick(info);
            }
        } else if (tag != null) {//点击“关注”点击事件
            int position = Integer.valueOf(tag.toString());
            followAt(position);
        }
    }

    @Override
    public View getContentView(int position, View view, ViewGroup parent) {
        RankViewHolder viewHolder;
        // A new row is built only when there is no recycled view; its holder is kept as the tag,
        // and the role name is made bold once at creation.
        if (view == null) {
            viewHolder = new RankViewHolder(this);
            view = inflater.inflate(ResUtil.getLayoutId("vsgm_tony_community_rank_item"), null);
            viewHolder.rankIndexText = (TextView) view.findViewById(ResUtil.getViewId("rank_index"));
            viewHolder.rankIndexImage = (ImageView) view.findViewById(ResUtil.getViewId("rank_index_img"));
            viewHolder.rolePhoto = (ImageView) view.findViewById(ResUtil.getViewId("role_photo"));
            viewHolder.roleNameText = (TextView) view.findViewById(ResUtil.getViewId("role_name"));
            viewHolder.roleNameText.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.rankCountText = (TextView) view.findViewById(ResUtil.getViewId("rank_count"));
            viewHolder.roleLevelText = (TextView) view.findViewById(ResUtil.getViewId("role_level"));
            viewHolder.serverNameText = (TextView) view.findViewById(ResUtil.getViewId("server_name"));
            viewHolder.followButton = (Button) view.findViewById(ResUtil.getViewId("follow_btn"));
            viewHolder.followCountText = (TextView) view.findViewById(ResUtil.getViewId("follow_count"));
            viewHolder.followIcon = (ImageView) view.findViewById(ResUtil.getViewId("follow_icon"));
            viewHolder.rankMyImage = (ImageView) view.findViewById(ResUtil.getViewId("rank_my_img"));
            viewHolder.followClickView = view.findViewById(ResUtil.getViewId("follow_click_view"));

            view.setTag(viewHolder);
        } else {
            viewHolder = (RankViewHolder) view.getTag();
        }
        // Position and click listener are set on every bind because recycled rows move between
        // items.
        viewHolder.position = position;
        view.setOnClickListener(this);

        RankItem rankInfo = (RankItem) getItem(position);
        // Positions 0 to 2 show a medal image and blank text, so position 1 uses the image ending
        // in "_2"; from position 3 the image is cleared and the text shows position plus one, so
        // position 3 reads "4". Both branches reset both views so a recycled row shows only one of
        // them.
        if (position < 3) {
            viewHolder.rankIndexText.setText("");
            viewHolder.rankIndexImage.setImageResource(ResUtil.getDrawableId("vsgm_tony_icon_rank_" + (position + 1)));
        } else {
            viewHolder.rankIndexImage.setImageDrawable(null);
            viewHolder.rankIndexText.setText((position + 1) + "");
        }
        viewHolder.roleLevelText.setText("Lv." + rankInfo.roleLevel);
        viewHolder.roleNameText.setText(rankInfo.roleName);
        viewHolder.serverNameText.setText(rankInfo.serverName);
        Drawable rankCountRight;
        if (type == 0) {
            rankCountRight = activity.getResources().getDrawable(ResUtil.getDrawableId("vsgm_tony_icon_battle"));
        } else {
            rankCountRight = activity.getResources().getDrawable(ResUtil.getDrawableId("vsgm_tony_icon_wealth"));
        }
        // Compound drawables need bounds set by hand; 16dp keeps the battle or wealth icon the
        // same size on any screen density.
        int iconSize = DisplayUtil.dpToPx(activity, 16.0F);
        rankCountRight.setBounds(0, 0, iconSize, iconSize);
        viewHolder.rankCountText.setCompoundDrawables(null, null, rankCountRight, null);
        viewHolder.rankCountText.setText(CarrierUtils.formatNumber(rankInfo.rankValue));

        viewHolder.followCountText.setText(CarrierUtils.formatNumber(rankInfo.followCount));
        // The label, icon and count colour all follow the followed flag, and each bind sets either
        // state explicitly so recycled rows keep no old styling.
        viewHolder.followButton.setText(rankInfo.followed ? activity.getResources().getString(ResUtil.getStringId("vsgm_tony_follow_cancel")) : activity.getResources().getString(ResUtil.getStringId("vsgm_tony_follow")));

        viewHolder.followClickView.setOnClickListener(this);
        // The tag is the position Integer that onClick turns back into an index for followAt.
        viewHolder.followClickView.setTag(position);

        if (rankInfo.followed) {
            viewHolder.followIcon.setBackgroundResource(ResUtil.getDrawableId("vsgm_tony_icon_follow_left_blue"));
            viewHolder.followCountText.setTextColor(activity.getResources().getColor(ResUtil.getColorId("vsgm_tony_color_blue")));
        } else {
            viewHolder.followIcon.setBackgroundResource(ResUtil.getDrawableId("vsgm_tony_icon_follow_left"));
            viewHolder.followCountText.setTextColor(activity.getResources().getColor(ResUtil.getColorId("vsgm_tony_color_radio_unchecked")));
        }

        //如果是自己
        MobUser user = AccountManager.getInstance().getCurrentUser();
        // A row is the current player's own only when user, role and server ids all match; it then
        // hides the follow button, stops the follow area from taking taps, and shows the "my"
        // marker and highlight background. This expects a current user and non-null ids on each
        // item.
        if (rankInfo.userId.equals(user.getUserid()) && rankInfo.roleId.equals(user.getRoleId()) && rankInfo.serverId.equals(user.getServerId())) {
            viewHolder.followButton.setVisibility(View.GONE);
            viewHolder.followClickView.setClickable(false);
            viewHolder.rankMyImage.setVisibility(View.VISIBLE);
            view.setBackgroundColor(activity.getResources().getColor(ResUtil.getColorId("vsgm_tony_color_rank_my_bg")));
        } else {
            viewHolder.followButton.setVisibility(View.VISIBLE);
            viewHolder.followClickView.setClickable(true);
            viewHolder.rankMyImage.setVisibility(View.GONE);
            view.setBackgroundDrawable(activity.getResources().getDrawable(ResUtil.getDrawableId("vsgm_tony_color_rank_radio_white")));
        }

        // Loading through the application context keeps the image request from being tied to the
        // activity; the placeholder shows until the photo arrives and cross-fades in.
        Glide.with(activity.getApplicationContext()).asDrawable().transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.placeholderOf(ResUtil.getDrawableId("vsgm_tony_imagepicker_default_bg"))).load(rankInfo.photoUrl).into(viewHolder.rolePhoto);

        return view;
    }

    @Override
    public void onLoadMore() {
        loadNextPage();
    }
}
