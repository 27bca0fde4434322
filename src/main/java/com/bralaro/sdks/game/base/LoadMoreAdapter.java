/*
 * Shows a list of content rows and, while load-more is enabled, adds one footer row after them
 * that calls onLoadMore the first time the footer is built. Subclasses draw content rows through
 * getContentView and can add row types through getContentViewTypeCount and getContentViewType.
 * Count, type and view dispatch are final, so the footer always sits at index items.size().
 * Calling setLoadMoreEnabled re-arms the trigger, so the next footer display asks for another
 * page.
 */
package com.bralaro.sdks.game.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bralaro.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreAdapter extends BaseAdapter {
	public Context context;

	public LayoutInflater inflater;
	public List items;
	public Class itemClass;
	public int loadMoreLayoutId;
	private boolean loadMoreEnabled;
	private boolean loadMoreShown;

	public LoadMoreAdapter(Context context, int loadMoreLayoutId, Class itemClass) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.loadMoreLayoutId = loadMoreLayoutId;
		this.itemClass = itemClass;
		this.items = new ArrayList();
	}

	public LoadMoreAdapter(Context context, Class itemClass) {
		this(context, ResUtil.getLayoutId("vsgm_tony_bottom_loadmore"), itemClass);
	}

	@Override
	public final int getCount() {
		// With 10 items and load-more on, the count is 11 and position 10 is the footer.
		return isLoadMoreEnabled() ? items.size() + 1 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// The footer position has no backing item, so it returns null.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public final int getViewTypeCount() {
		return isLoadMoreEnabled() ? getContentViewTypeCount() + 1 : getContentViewTypeCount();
	}

	@Override
	public final int getItemViewType(int position) {
		// The footer reports IGNORE_ITEM_VIEW_TYPE, so the list never recycles it into a content
		// row; this is why getView inflates a fresh footer each time instead of reusing
		// convertView.
		return isLoadMoreEnabled() && position == items.size() ? IGNORE_ITEM_VIEW_TYPE : getContentViewType(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (!(isLoadMoreEnabled() && position == items.size())) {
			view = getContentView(position, convertView, parent);
		} else {
			view = inflater.inflate(loadMoreLayoutId, parent, false);
			// The footer may be rebuilt on every scroll, but this flag lets onLoadMore fire only
			// once per enable cycle.
			if (!loadMoreShown) {
				loadMoreShown = true;
				onLoadMore();
			}
		}
		return view;
	}

	public boolean isLoadMoreEnabled() {
		return loadMoreEnabled;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		this.loadMoreEnabled = enabled;
		loadMoreShown = false;
	}

	public int getContentViewTypeCount() {
		return 1;
	}

	public int getContentViewType(int position) {
		// BaseAdapter returns 0 for every position, which matches the default content type count
		// of 1.
		return super.getItemViewType(position);
	}

	public abstract void onLoadMore();

	public abstract View getContentView(int position, View convertView, ViewGroup parent);
}
