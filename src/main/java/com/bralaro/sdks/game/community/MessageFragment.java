/*
 * Shows two message lists, personal and system, as the two pages of a pager that a radio tab group
 * switches between, along with a "selected (n)" counter and a delete bar. onCreateView builds the
 * view once and caches it in rootView, so later calls reuse the same lists and adapters. This
 * fragment is registered as the listener of both MessageAdapter instances. Its callbacks open
 * detail pages, mark messages read, and refresh the counter and the tab labels. The pager's
 * current item (0 personal, 1 system) is the shared state that decides which adapter a click, a
 * delete or a count change applies to.
 */
package com.bralaro.sdks.game.community;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norretro.view.CustomViewPager;
import com.bralaro.util.DisplayUtil;
import com.bralaro.util.ResUtil;
import com.bralaro.sdks.game.community.api.ApiRequest;
import com.bralaro.sdks.game.community.model.MessageInfo;
import com.bralaro.sdks.game.community.list.MessageAdapter;
import com.bralaro.sdks.game.community.list.MessageListener;

import org.json.JSONArray;

public class MessageFragment extends CommunityBaseFragment implements View.OnClickListener, MessageListener {
    CustomViewPager messagePager;
    private RadioGroup tabGroup;
    RadioButton personalTab;
    RadioButton systemTab;
    private ListView personalList;
    MessageAdapter personalAdapter;
    private ListView systemList;
    MessageAdapter systemAdapter;
    private MessagePagerAdapter pagerAdapter;
    private TextView selectText;
    View deleteLayout;

    private View rootView;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the cached view. A View can have only one parent, so it must be detached from its
        // previous container before it is returned, or the framework would fail when it adds the
        // view again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(getLayoutId("vsgm_tony_community_message"), container, false);

            TextView subTitle = (TextView) rootView.findViewById(getViewId("sub_title"));
            Drawable leftDrawable;
            leftDrawable = getResources().getDrawable(ResUtil.getDrawableId("vsgm_tony_icon_here"));
            // setCompoundDrawables draws with the drawable's own bounds, so the icon is given an
            // explicit 16dp square here; without setBounds it would have no size.
            int drawableWidth = DisplayUtil.dpToPx(getActivity(), 16.0F);
            leftDrawable.setBounds(0, 0, drawableWidth, drawableWidth);
            subTitle.setCompoundDrawables(leftDrawable, null, null, null);
            subTitle.setCompoundDrawablePadding(DisplayUtil.dpToPx(getActivity(), 4.0F));

            messagePager = (CustomViewPager) rootView.findViewById(getViewId("message_pager"));
            messagePager.setSwipeEnabled(false);

            selectText = (TextView) rootView.findViewById(getViewId("select_text"));
            deleteLayout = rootView.findViewById(getViewId("delete_layout"));
            rootView.findViewById(getViewId("delete_btn")).setOnClickListener(this);
            tabGroup = (RadioGroup) rootView.findViewById(getViewId("message_tab_group"));
            personalTab = (RadioButton) rootView.findViewById(getViewId("tab_personal"));
            systemTab = (RadioButton) rootView.findViewById(getViewId("tab_system"));
            // Both listeners hold this fragment and read its package-visible fields directly.
            tabGroup.setOnCheckedChangeListener(new MessageTabCheckListener(this));

            messagePager.addOnPageChangeListener(new MessagePageChangeListener(this));
            pagerAdapter = new MessagePagerAdapter(this);

            // The same list layout is inflated once for each page, with no parent, because the
            // pager adapter hosts these views.
            View personalListView = inflater.inflate(getLayoutId("vsgm_tony_list"), null);
            View systemListView = inflater.inflate(getLayoutId("vsgm_tony_list"), null);

            personalList = (ListView) personalListView.findViewById(getViewId("list_view"));
            personalList.setDividerHeight(0);
            SwipeRefreshLayout personalRefreshLayout = (SwipeRefreshLayout) personalListView.findViewById(getViewId("refresh_view"));
            // The last argument marks the list kind: 0 here for personal, 1 for system below.
            // These match the pager positions that the callbacks compare against.
            personalAdapter = new MessageAdapter(getActivity(), personalList, personalRefreshLayout, 0);

            systemList = (ListView) systemListView.findViewById(getViewId("list_view"));
            systemList.setDividerHeight(0);
            SwipeRefreshLayout systemRefreshLayout = (SwipeRefreshLayout) systemListView.findViewById(getViewId("refresh_view"));
            systemAdapter = new MessageAdapter(getActivity(), systemList, systemRefreshLayout, 1);

            // The order of addView fixes the page indices: personal is 0 and system is 1. Every
            // getCurrentItem() == 0 check in this class relies on this order.
            pagerAdapter.addView(personalListView);
            pagerAdapter.addView(systemListView);

            messagePager.setAdapter(pagerAdapter);
            initPersonalList();
            initSystemList();

            updateSelectedCount(0);
        }
        return rootView;
    }

    void updateSelectedCount(int count) {
        // Colors only the number. For example, a label "Selected" with count 12 gives
        // "Selected(12)", length 12, so the span runs from 12 - 2 - 1 = 9 to 11 and covers "12"
        // but not the closing parenthesis.
        SpannableString spannableString = new SpannableString(getString(getStringId("vsgm_tony_selected")) + "(" + count + ")");
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(ResUtil.getColorId("vsgm_tony_color_green"))), spannableString.length() - String.valueOf(count).length() - 1, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectText.setText(spannableString);
    }

    private void initPersonalList() {
        personalAdapter.setListener(this);
        personalList.setAdapter(personalAdapter);
        personalAdapter.refresh();
    }

    private void initSystemList() {
        systemAdapter.setListener(this);
        systemList.setAdapter(systemAdapter);
        systemAdapter.refresh();
    }

    @Override
    public void onMessageClick(MessageInfo messageInfo) {
        // A type below 3 opens the interest page with the whole message; any other type opens the
        // topic page by topicId.
        if (messageInfo.type < 3) {
            CommunityInterestFragment interestFragment = CommunityInterestFragment.newInstance(messageInfo);
            FragmentRegistry.showFragment(interestFragment);
        } else {
            CommunityTopicFragment topicFragment = CommunityTopicFragment.newInstance(messageInfo.topicId);
            FragmentRegistry.showFragment(topicFragment);
        }

        // Only unread messages (readState 0) go further. The state is flipped locally first so the
        // row redraws at once, and clicking the same message again sends no second read request.
        if (messageInfo.readState == 0) {
            messageInfo.readState = 1;
            // On the personal page the local unread count is decremented and tab 0's label is
            // rebuilt from it. On the system page the row is only redrawn.
            if (messagePager.getCurrentItem() == 0) {
                personalAdapter.notifyDataSetChanged();
                personalAdapter.unreadCount--;
                onUnreadCountChanged(0, personalAdapter.total, personalAdapter.unreadCount);
            } else {
                systemAdapter.notifyDataSetChanged();
            }
            ApiRequest apiRequest = ApiRequest.activityMessagesSetRead();
            apiRequest.attachSign();
            apiRequest.addParam("id", messageInfo.id);
            apiRequest.startAsync();
        }
    }

    @Override
    public void onSelectedCountChanged(int tagPosition, int selectedCount) {
        // Counts reported by the hidden page are ignored. When page 0 becomes visible again,
        // MessagePageChangeListener reloads the count from the personal adapter.
        if (tagPosition == messagePager.getCurrentItem())
            updateSelectedCount(selectedCount);
    }

    @Override
    public void onClick(View v) {
        // Collects the selected ids from whichever page is visible and tags the request with that
        // page index.
        JSONArray ids = messagePager.getCurrentItem() == 0 ? personalAdapter.getSelectedIds() : systemAdapter.getSelectedIds();
        ApiRequest apiRequest = ApiRequest.deleteMessage();
        apiRequest.attachSign();
        apiRequest.addParam("id", ids.toString());
        apiRequest.setTag(messagePager.getCurrentItem());
        apiRequest.setListener(new DeleteMessageCallback(this, apiRequest));
    }

    @Override
    public boolean onBackPressed() {
        // If the target fragment is the interest page, it is asked to reload before the default
        // back handling runs.
        Fragment parentFragment = getTargetFragment();
        if (parentFragment instanceof CommunityInterestFragment) {
            ((CommunityInterestFragment) parentFragment).onReload();
        }
        return super.onBackPressed();
    }

    @Override
    public void onUnreadCountChanged(int type, int totalCount, int unreadCount) {
        // Type 0 updates the personal tab; any other value updates the system tab. For example,
        // unread 3 and total 10 append "(3/10)", indexOf("3/") finds the start of the unread
        // number, and only "3" is colored opaque red (ARGB 0xffff0000).
        if (type == 0) {
            SpannableString personal = new SpannableString(getString(ResUtil.getStringId("vsgm_tony_message_personal")) + "(" + unreadCount + "/" + totalCount + ")");
            int index = personal.toString().indexOf(unreadCount + "/");
            personal.setSpan(new ForegroundColorSpan(0xffff0000), index, index + String.valueOf(unreadCount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            personalTab.setText(personal);
        } else {
            SpannableString system = new SpannableString(getString(ResUtil.getStringId("vsgm_tony_message_system")) + "(" + unreadCount + "/" + totalCount + ")");
            int index = system.toString().indexOf(unreadCount + "/");
            system.setSpan(new ForegroundColorSpan(0xffff0000), index, index + String.valueOf(unreadCount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            systemTab.setText(system);
        }
    }
}
