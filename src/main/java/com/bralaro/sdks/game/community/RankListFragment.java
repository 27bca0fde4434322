/*
 * Lists followed roles in a paged list. Its loading, empty and error states are drawn by a
 * ContentStateHelper attached to the ListView, and tapping a row opens that role's interest page
 * through FragmentRegistry.
 */
package com.bralaro.sdks.game.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralaro.sdks.game.community.list.FollowRankAdapter;
import com.bralaro.sdks.game.community.model.RankItem;
import com.bralaro.sdks.game.manager.ContentStateHelper;

/**
 * All roles a role follows, with their battle and wealth ranks. Without arguments the current
 * role's follows are shown.
 */
public class RankListFragment extends CommunityBaseFragment implements AdapterView.OnItemClickListener {

	public static RankListFragment newInstance() {
		return new RankListFragment();
	}

	/**
	 * The role's three ids are stored as arguments so they survive the fragment being recreated;
	 * onCreateView reads them back.
	 */
	public static RankListFragment newInstance(String userId, String roleId, String serverId) {
		RankListFragment fragment = new RankListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("user_id", userId);
		bundle.putString("role_id", roleId);
		bundle.putString("server_id", serverId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutId("vsgm_tony_community_follow_rank"), container, false);
		// A fragment from the no-argument newInstance has no bundle, so an empty one stands in and
		// its getString calls give the adapter null ids. The subtitle names another role's list
		// whenever role_id is present as a key, even if its value is null.
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		((TextView) rootView.findViewById(getViewId("sub_title"))).setText(getStringId(
				args.containsKey("role_id") ? "vsgm_tony_other_follow_rank" : "vsgm_tony_my_follow_rank"));
		ListView listView = (ListView) rootView.findViewById(getViewId("list_view"));
		FollowRankAdapter adapter = new FollowRankAdapter(getActivity(), args.getString("user_id"),
				args.getString("role_id"), args.getString("server_id"));
		// The load listener is set before loadFirstPage so that the first request's loading state
		// is shown.
		adapter.setLoadListener(ContentStateHelper.attach(listView));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Loading starts each time the view is created, so coming back to this page from the back
		// stack loads the first page again.
		adapter.loadFirstPage();
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows that do not hold a RankItem are ignored.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof RankItem) {
			FragmentRegistry.showFragment(CommunityInterestFragment.newInstance((RankItem) item));
		}
	}
}
