/*
 * onCreate registers the finish receiver and, on a fresh start only, builds the page for the
 * intent through createPage. Pages that need no fragment (Hidden and the three Facebook flows) act
 * right away and leave the window empty. onActivityResult sends results either to the current
 * fragment or, when there is none, to the CallbackManager kept by FacebookManager. Back is offered
 * to a BaseFragment page before the activity handles it.
 */
package com.bralaro.sdks.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.norretro.view.GameMenuController;
import com.bralaro.account.AccountManager;
import com.bralaro.sdks.facebook.FacebookHelper;
import com.bralaro.sdks.facebook.FacebookManager;
import com.bralaro.sdks.game.community.CommunityFragment;
import com.bralaro.sdks.game.login.AccountFragment;
import com.bralaro.sdks.game.login.BaseFragment;
import com.bralaro.sdks.game.login.ChangePasswordFragment;
import com.bralaro.sdks.game.login.LoginFragment;
import com.bralaro.sdks.game.login.RegisterFragment;
import com.bralaro.sdks.game.login.ServicesFragment;
import com.bralaro.sdks.game.login.UserCenterFragment;
import com.bralaro.sdks.game.login.WebFragment;
import com.bralaro.sdks.game.manager.PageType;
import com.bralaro.util.ResUtil;

/**
 * The window of the SDK's pages. The extra "winType" (a PageType name) picks the page; with none it
 * shows the login page. It closes when a login finishes (broadcast com.bralaro.LoginFinish).
 */
public class MVMainActivity extends FragmentActivity {
	private BroadcastReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutId("vsgm_tony_activity_base"));
		finishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		// Each instance registers its own receiver here and removes it in onDestroy.
		registerReceiver(finishReceiver, new IntentFilter("com.bralaro.LoginFinish"));
		// After a recreation the fragment manager restores the page itself, so adding it again
		// would duplicate it, and the Facebook flows are not restarted.
		if (savedInstanceState == null) {
			Fragment page = createPage(getIntent());
			if (page != null)
				getSupportFragmentManager().beginTransaction().add(ResUtil.getViewId("content"), page).commit();
		}
	}

	/** The page for the intent's winType; null when the page needs no fragment. */
	Fragment createPage(Intent intent) {
		String winType = intent.getStringExtra("winType");
		// PageType.valueOf throws IllegalArgumentException for a name that is not a PageType.
		PageType type = winType == null ? PageType.Login : PageType.valueOf(winType);
		Bundle args = new Bundle();
		Fragment page;
		switch (type) {
		case Account:
			page = new UserCenterFragment();
			break;
		case Web:
			page = new WebFragment();
			args.putString("URL", intent.getStringExtra("URL"));
			args.putBoolean("requestToken", intent.getBooleanExtra("requestToken", false));
			break;
		case ChangePassword:
			page = new ChangePasswordFragment();
			break;
		case UpgradeAccount:
			page = new RegisterFragment();
			args.putString("winType", winType);
			if (AccountManager.getInstance().getCurrentUser() != null)
				args.putString("UserID", AccountManager.getInstance().getCurrentUser().getUserid());
			break;
		case RCLogin:
			page = new LoginFragment();
			args.putString("winType", winType);
			break;
		case Services:
			page = new ServicesFragment();
			break;
		case Community:
			page = new CommunityFragment();
			break;
		// Turns the SDK menu off, removes the menu controller's views and finishes at once,
		// without showing a page.
		case Hidden:
			BralaRoSDK.getInstance().setShowMenu(false);
			GameMenuController.getInstance(this).removeAllViews();
			finish();
			return null;
		// The Facebook cases run their flow on this window with no fragment; the PageCallback each
		// one registers finishes the window when the result arrives.
		case FbLogin:
			FacebookHelper.getInstance().startLogin(this);
			return null;
		case FBShare:
			FacebookHelper.getInstance().startShare(this);
			return null;
		case FbInviteFriend:
			InvitableFriendsCallback.showInviteDialog(this);
			return null;
		// Login, the type used when winType is absent, ends up here along with any type not listed
		// above.
		default:
			page = new AccountFragment();
			break;
		}
		// Arguments are attached only when a case put something in, e.g. Web always does and
		// Services never does.
		if (!args.isEmpty())
			page.setArguments(args);
		return page;
	}

	private Fragment currentPage() {
		return getSupportFragmentManager().findFragmentById(ResUtil.getViewId("content"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of requests that the page started itself already reached it through super.
		Fragment page = currentPage();
		// A code such as 0x10003 carries a fragment index in its upper bits and was already
		// delivered by super; a code below 0x10000 comes from this activity and is forwarded to
		// the page. With no page, as on the Facebook pages, the CallbackManager gets the result.
		if ((requestCode >> 16) == 0 && page != null)
			page.onActivityResult(requestCode, resultCode, data);
		else if (page == null && FacebookManager.getInstance().getCallbackManager() != null)
			FacebookManager.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		Fragment page = currentPage();
		// A BaseFragment that returns true has handled back itself, and the activity stays open.
		if (page instanceof BaseFragment && ((BaseFragment) page).onBackPressed())
			return;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
}
