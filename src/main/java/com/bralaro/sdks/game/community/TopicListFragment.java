/*
 * Builds one list page per tab, each with its own TopicAdapter that gets the tab index as its type
 * and the role's ids, and pages them with a MessagePagerAdapter. A tab check moves the pager and a
 * swipe checks the tab, so the two stay aligned by index in TABS. Tapping a topic opens it in the
 * forum page.
 */
package com.bralaro.sdks.game.community;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.norretro.view.CustomViewPager;
import com.bralaro.sdks.game.community.list.TopicAdapter;
import com.bralaro.sdks.game.community.model.TopicInfo;

/**
 * A role's topics on three tabs: followed, published and replied to. Without arguments the
 * current role's own topics are shown.
 */
public class TopicListFragment extends CommunityBaseFragment
		implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
	/**
	 * An index in this array is both the page position and the adapter type: 0 followed, 1
	 * published, 2 replied.
	 */
	private static final String[] TABS = {"tab_follow", "tab_publish", "tab_reply"};
	private RadioGroup tabGroup;
	private CustomViewPager pager;

	public static TopicListFragment newInstance() {
		return new TopicListFragment();
	}

	public static TopicListFragment newInstance(String userId, String roleId, String serverId) {
		TopicListFragment fragment = new TopicListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("user_id", userId);
		bundle.putString("role_id", roleId);
		bundle.putString("server_id", serverId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutId("vsgm_tony_community_follow_topic"), container, false);
		// Without arguments, every adapter gets null ids.
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		tabGroup = (RadioGroup) rootView.findViewById(getViewId("topic_tab_group"));
		pager = (CustomViewPager) rootView.findViewById(getViewId("topic_pager"));
		MessagePagerAdapter pagerAdapter = new MessagePagerAdapter(this);
		for (int type = 0; type < TABS.length; type++) {
			// Inflated without a parent because the pager attaches each page itself in
			// instantiateItem.
			View page = inflater.inflate(getLayoutId("vsgm_tony_list"), null);
			ListView listView = (ListView) page.findViewById(getViewId("list_view"));
			// Each page gets its own adapter, wired to that page's list and its refresh view.
			TopicAdapter adapter = new TopicAdapter(getActivity(), listView,
					(SwipeRefreshLayout) page.findViewById(getViewId("refresh_view")), type,
					args.getString("user_id"), args.getString("role_id"), args.getString("server_id"));
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			// All three lists are requested when the view is built, not when their tab is first
			// shown.
			adapter.refresh();
			pagerAdapter.addView(page);
		}
		// The listeners are attached after the adapter is set, so building the pages fires no tab
		// or page callback.
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(this);
		tabGroup.setOnCheckedChangeListener(this);
		return rootView;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < TABS.length; i++) {
			// Every entry is checked; a checked id that is not in TABS leaves the pager where it
			// is.
			if (checkedId == getViewId(TABS[i])) {
				pager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		// RadioGroup.check does nothing when that tab is already checked, so a page change started
		// by a tab does not echo back through onCheckedChanged.
		tabGroup.check(getViewId(TABS[position]));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Rows that are not a TopicInfo are ignored; a topic opens a new forum page by its
		// topicId.
		if (item instanceof TopicInfo) {
			FragmentRegistry.showFragment(CommunityTopicFragment.newInstance(((TopicInfo) item).topicId));
		}
	}
}
