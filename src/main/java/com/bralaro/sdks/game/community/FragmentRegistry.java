/*
 * Keeps one fragment per class name in a static map and uses the registered container fragments to
 * host, pop or reset children in their child FragmentManager. showFragmentIn replaces a
 * container's content layout with a new fragment and adds the change to the back stack.
 * popFragmentByClass clears that back stack and reopens the CommunityFragment topic tab.
 * Registering a second instance of a class replaces the first, and registerFragment must run
 * before the other methods because only it creates the map.
 */
package com.bralaro.sdks.game.community;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bralaro.util.Logger;
import com.bralaro.sdks.game.login.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentRegistry {

	private static Map fragments;

	public static void registerFragment(BaseFragment fragment) {
		if (fragments == null) {
			fragments = new HashMap();
		}
		Logger.log("registerFragment : " + fragment.getClass().getName());
		fragments.put(fragment.getClass().getName(), fragment);
	}

	public static void popFragment(BaseFragment fragment) {
		if (fragments.containsKey(fragment.getClass().getName())) {
			fragment.getChildFragmentManager().popBackStack();
		}
	}

	public static void popFragmentByClass(Class cls) {
		if (fragments.containsKey(cls.getName())) {
			final FragmentManager fm = ((BaseFragment) fragments.get(cls.getName())).getChildFragmentManager();
			// Popping to entry 0 inclusively empties the child back stack, removing every fragment
			// that showFragmentIn added.
			fm.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			 ((CommunityFragment) fragments.get(cls.getName())).openTopicTab();
		}
	}

	public static void removeFragmentByClass(Class cls) {
		if (fragments.containsKey(cls.getName())) {
			popFragment((BaseFragment) fragments.get(cls.getName()));
		}
	}

	public static void showFragment(BaseFragment fragment) {
		showFragmentIn(CommunityFragment.class, fragment);
	}

	/**
	 * 把fragment 显示到指定fragment里
	 * @param fragment 想要加载的界面
	 */
	public static void showFragmentIn(Class cls, BaseFragment fragment) {
		if (fragments.containsKey(cls.getName())) {
			BaseFragment in = ((BaseFragment) fragments.get(cls.getName()));
			// A container without a content layout id cannot host a child, so the request is
			// logged and dropped.
			if (in.getContentLayoutId() == 0) {
				Logger.log(cls.getName() + " ContentViewId == 0");
				return;
			}
			try {
				fragment.setAddedAsChild(true);
				FragmentManager manager = in.getChildFragmentManager();
				FragmentTransaction tx = manager.beginTransaction();
				tx.replace(in.getContentLayoutId(), fragment);
				// The back stack entry lets popFragment and popFragmentByClass undo this replace
				// later; any exception from the transaction is ignored.
				tx.addToBackStack(null);
				tx.commit();
			} catch (Exception ex) {
			}
		}
	}
}
