package com.bralaro.sdks.game.community;

import android.support.v4.app.Fragment;

import com.bralaro.sdks.game.login.BaseFragment;

/**
 * Common base of the community pages: page hooks with empty or reloading defaults, and a flag for
 * a child page shown inside the page.
 */
public abstract class CommunityBaseFragment extends BaseFragment {
	private boolean childShown;

	/** Reloads the page's data; pages that load something override it. */
	public void onReload() {
	}

	/** The page's tab was chosen again, e.g. to go back to its home. */
	public void onTabSelected() {
		onReload();
	}

	/** The page is the only page of the community. */
	public void onShownAlone() {
		onReload();
	}

	/**
	 * True while a child page covers this page; isTopLevel then returns false.
	 */
	public void onStateChanged(boolean childShown) {
		this.childShown = childShown;
	}

	public boolean isTopLevel() {
		return !childShown;
	}

	/**
	 * Uses the child fragment manager, so the replaced page lives and dies with this page.
	 */
	public void replaceContent(int containerId, Fragment fragment) {
		getChildFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}
}
