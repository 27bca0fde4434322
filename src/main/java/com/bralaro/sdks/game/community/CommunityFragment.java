/*
 * Runs the community screen: a view pager whose pages are picked from a bottom radio-button tab
 * bar, with further pages stacked on the child fragment manager over the main content layout. The
 * Back button is shown only while that child back stack holds entries, and onBackPressed offers
 * Back to the top page before popping the stack. In landscape the tab bar becomes a menu that
 * slides in from the left, opened by a separate button. Activity results are passed on to every
 * child fragment.
 */
package com.bralaro.sdks.game.community;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norretro.view.CustomViewPager;
import com.norretro.view.TouchCallbackView;
import com.bralaro.account.AccountManager;
import com.bralaro.util.DisplayUtil;
import com.bralaro.sdks.game.login.BaseFragment;

public class CommunityFragment extends BaseFragment implements View.OnClickListener {
	RadioGroup tabGroup;
	CustomViewPager viewPager;
	CommunityPagerAdapter pagerAdapter;
	private ImageButton menuButton;

	int userType;
	private boolean isLandscape;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutId("vsgm_tony_community"), container, false);
		ImageView centerLogo = (ImageView) rootView.findViewById(getViewId("vsgm_tony_center_logo"));
		userType = AccountManager.getInstance().getUserType();
		viewPager = (CustomViewPager) rootView.findViewById(getViewId("view_pager"));
		// Swiping is off, so the page changes only when code calls setCurrentItem, as openTopicTab
		// does.
		viewPager.setSwipeEnabled(false);
		pagerAdapter = new CommunityPagerAdapter(this, this.getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabGroup = (RadioGroup) rootView.findViewById(getViewId("bottom_tab"));
		tabGroup.setOnCheckedChangeListener(new CommunityTabListener(this));
		// For user type 2 the whole tab bar is removed, so only the pager's current page is
		// reachable.
		if(userType == 2){
			tabGroup.setVisibility(View.GONE);;
		}
		viewPager.addOnPageChangeListener(new CommunityPageChangeListener(this));
		rootView.findViewById(getViewId("back_btn")).setOnClickListener(this);
		rootView.findViewById(getViewId("close_btn")).setOnClickListener(this);
		// Read once at creation; it decides whether the menu button and touch view below are
		// wired, so in portrait menuButton stays null.
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		RadioButton radioView= (RadioButton) rootView.findViewById(getViewId("radio_rank"));
		setTabIcon(radioView, "vsgm_tony_selector_rank");
		radioView = (RadioButton) rootView.findViewById(getViewId("radio_topic"));
		setTabIcon(radioView, "vsgm_tony_selector_topic");
		radioView = (RadioButton) rootView.findViewById(getViewId("radio_interest"));
		setTabIcon(radioView, "vsgm_tony_selector_my_follow");
		rootView.setOnTouchListener(new CommunityTouchListener(this));
		if(isLandscape){
			menuButton = (ImageButton) rootView.findViewById(getViewId("show_menu_btn"));
			menuButton.setOnClickListener(this);
			TouchCallbackView touchCallbackView = (TouchCallbackView) rootView.findViewById(getViewId("touch_view"));
			touchCallbackView.setTouchCallback(new TouchCallbackListener(this));
			// The Handler is created on the UI thread here, so MenuHintRunnable runs there 2000 ms
			// after the view is built.
			new Handler().postDelayed(new MenuHintRunnable(this), 2000);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registering here lets other pages put fragments into this one, as
		// CommunityInterestFragment does with showFragmentIn(CommunityFragment.class, ...).
		FragmentRegistry.registerFragment(this);
		getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Keeps the Back button in step with the child stack: shown for one or more
				// entries, hidden at zero.
				if (getChildFragmentManager().getBackStackEntryCount() > 0) {
					showBackButton();
				} else {
					hideBackButton();
				}
			}
		});
	}

	@Override
	public int getContentLayoutId() {
		return getViewId("main_content_layout");
	}

	/**
	 * 菜单切换动画
	 * @param show 是否显示
	 */
	private void animateTabs(boolean show){
		// X runs from -1 to 0 of the bar's own width when showing, so it slides in from the left,
		// and from 0 to -1 when hiding; Y stays fixed. The animation by itself does not change
		// tabGroup's visibility.
		TranslateAnimation slideAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,show ? -1 : 0,
				Animation.RELATIVE_TO_SELF,show ? 0 : -1,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		slideAnimation.setDuration(300);
		slideAnimation.setAnimationListener(new SlideAnimationListener(this, show));
		tabGroup.startAnimation(slideAnimation);
	}

	private void showMenu(){
		// Only a bar that is not visible is animated in, and hideMenu only animates a visible one,
		// so repeated calls don't restart the slide.
		if(tabGroup.getVisibility() != View.VISIBLE){
			animateTabs(true);
		}
	}

	final void hideMenu(){
		if(tabGroup.getVisibility() == View.VISIBLE){
			animateTabs(false);
		}
	}

	private void setTabIcon(RadioButton radioButton, String resName){
		Drawable icon = getActivity().getResources().getDrawable(getDrawableId(resName));
		int width = DisplayUtil.dpToPx(getActivity(), 24);
		int height = width;
		// setCompoundDrawables draws with the drawable's existing bounds, so the 24 dp square must
		// be set first; the icon goes above the label.
		icon.setBounds(0, 0, width, height);
		radioButton.setCompoundDrawables(null, icon, null, null);
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved from their resource names on each click and compared in order.
		if (v.getId() == getViewId("back_btn")) {
			onBackPressed();
		} else if (v.getId()== getViewId("close_btn")) {
			getActivity().finish();
		} else if(v.getId() == getViewId("show_menu_btn")){
			showMenu();
		}
	}

	@Override
	public void showBackButton() {
		if (getView() != null) {
			getView().findViewById(getViewId("back_btn")).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideBackButton() {
		if (getView() != null) {
			getView().findViewById(getViewId("back_btn")).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onBackPressed() {
		// The page on top (a child page, else the current tab's page) takes Back first; then the
		// child pages are popped one by one. With none left Back is not consumed.
		FragmentManager manager = getChildFragmentManager();
		Fragment top = manager.getBackStackEntryCount() > 0 ? manager.findFragmentById(getContentLayoutId())
				: pagerAdapter.getItem(viewPager.getCurrentItem());
		if (top instanceof BaseFragment && ((BaseFragment) top).onBackPressed()) {
			return true;
		}
		return manager.popBackStackImmediate();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The support library does not route a result back to a nested page: hand it to them.
		for (Fragment fragment : getChildFragmentManager().getFragments()) {
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void openTopicTab() {
		// With more than one page the topic page sits at index 1, so the pager moves there without
		// animation and the matching radio button is checked. With a single page, page 0 is cast
		// to CommunityTopicFragment and told it is shown alone.
		if (pagerAdapter.getCount() > 1) {
			viewPager.setCurrentItem(1, false);
			tabGroup.check(getViewId("radio_topic"));
			CommunityTopicFragment topicFragment = (CommunityTopicFragment) pagerAdapter.getItem(1);
			topicFragment.onTabSelected();
		} else {
			CommunityTopicFragment topicFragment = (CommunityTopicFragment) pagerAdapter.getItem(0);
			topicFragment.onShownAlone();
		}
	}
}
