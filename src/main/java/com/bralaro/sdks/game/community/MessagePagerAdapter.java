/*
 * Serves views built up front to a ViewPager. A page is attached to the container when the pager
 * asks for it and detached when the pager drops it, and the view itself is the key for that page.
 */
package com.bralaro.sdks.game.community;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager over a fixed list of views, one page each, in the order they were added.
 */
class MessagePagerAdapter extends PagerAdapter {
	final Fragment owner;
	/**
	 * Views stay here while detached, so a page attached again is the same view object and keeps
	 * its state.
	 */
	private final List views = new ArrayList();

	MessagePagerAdapter(Fragment owner) {
		this.owner = owner;
	}

	void addView(View view) {
		views.add(view);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so an identity comparison matches a page to its
		// view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = (View) views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
