/*
 * One shared instance keeps the game's login, share and friends callbacks between the call that
 * opens an SDK page and that page's later startLogin or startShare, so login or share has to be
 * called before its page starts. Each new call replaces the earlier callback of the same kind. The
 * helper is itself the share result receiver and the Graph callback for friends, and it passes
 * each answer on to the stored callback.
 */
package com.bralaro.sdks.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.widget.ShareDialog;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.MVMainActivity;
import com.bralaro.sdks.game.manager.PageType;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook login, share and friends for the game. Login and share need an activity whose results
 * reach Facebook's CallbackManager, so they run on the SDK's own page (MVMainActivity with
 * winType FbLogin / FBShare), which calls startLogin / startShare.
 */
public class FacebookHelper implements GraphRequest.Callback, FacebookCallback<Sharer.Result> {
	private static FacebookHelper instance;
	private FacebookCallback<LoginResult> loginCallback;
	private FbShareCallback shareCallback;
	private FbFriendsCallback friendsCallback;

	public static synchronized FacebookHelper getInstance() {
		if (instance == null)
			instance = new FacebookHelper();
		return instance;
	}

	public void login(FacebookCallback<LoginResult> cb) {
		// Kept for startLogin, which wraps it in a PageCallback; the page is started from the
		// SDK's current activity, not from one passed in.
		loginCallback = cb;
		Activity activity = BralaRoSDK.getInstance().getActivity();
		Intent intent = new Intent(activity, MVMainActivity.class);
		intent.putExtra("winType", PageType.FbLogin.toString());
		activity.startActivity(intent);
	}

	public void share(Activity activity, String title, String caption, String desc, String link, FbShareCallback cb) {
		shareCallback = cb;
		Intent intent = new Intent(activity, MVMainActivity.class);
		intent.putExtra("winType", PageType.FBShare.toString());
		intent.putExtra("title", title);
		intent.putExtra("caption", caption);
		intent.putExtra("desc", desc);
		intent.putExtra("link", link);
		activity.startActivity(intent);
	}

	public void getFriends(FbFriendsCallback cb) {
		friendsCallback = cb;
		// Runs asynchronously with the current access token, and its answer arrives in onCompleted
		// below.
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", null, HttpMethod.GET, this).executeAsync();
	}

	/** The FbLogin page: Facebook login with the read permissions the game uses. */
	public void startLogin(Activity page) {
		LoginManager manager = LoginManager.getInstance();
		// A fresh CallbackManager is created and kept by FacebookManager, so that the page's
		// onActivityResult can hand the login result to it; the PageCallback then passes the
		// result to loginCallback and finishes the page.
		manager.registerCallback(FacebookManager.getInstance().createCallbackManager(), new PageCallback<LoginResult>(page, loginCallback));
		manager.logInWithReadPermissions(page, Arrays.asList("public_profile", "user_friends"));
	}

	/** The FBShare page: the share dialog with the link post from the page's extras. */
	public void startShare(Activity page) {
		Intent intent = page.getIntent();
		ShareDialog dialog = new ShareDialog(page);
		// The helper is itself the share callback here, so shareCallback gets the result through
		// onSuccess, onCancel or onError below, and then PageCallback closes the page.
		dialog.registerCallback(FacebookManager.getInstance().createCallbackManager(), new PageCallback<Sharer.Result>(page, this));
		dialog.show(new ShareFeedContent.Builder()
				.setLinkName(intent.getStringExtra("title"))
				.setLinkCaption(intent.getStringExtra("caption"))
				.setLinkDescription(intent.getStringExtra("desc"))
				.setLink(intent.getStringExtra("link"))
				.build());
	}

	@Override
	public void onCompleted(GraphResponse response) {
		FbFriendsCallback cb = friendsCallback;
		if (cb == null)
			return;
		// A response with no JSON body counts as an error described by response.getError();
		// otherwise the callback gets the "data" array, which is null when that key is missing.
		JSONObject json = response.getJSONObject();
		if (json == null) {
			cb.onError(String.valueOf(response.getError()));
		} else {
			cb.onSuccess(json.optJSONArray("data"));
		}
	}

	@Override
	public void onSuccess(Sharer.Result result) {
		if (shareCallback != null)
			shareCallback.onSuccess(result.getPostId());
	}

	@Override
	public void onCancel() {
		if (shareCallback != null)
			shareCallback.onCancel();
	}

	@Override
	public void onError(FacebookException error) {
		if (shareCallback != null)
			shareCallback.onError(error.getMessage());
	}
}
