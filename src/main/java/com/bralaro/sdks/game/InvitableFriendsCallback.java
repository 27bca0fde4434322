/*
 * Turns the Graph response for invitable friends into a list of ids. With no ids it shows a
 * failure toast; otherwise it starts the invite page with them as the "friends" extra. That page's
 * createPage then calls showInviteDialog, which sends a game request to those ids and closes the
 * page through PageCallback.
 */
package com.bralaro.sdks.game;

import android.content.Intent;
import android.widget.Toast;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.bralaro.sdks.facebook.FacebookManager;
import com.bralaro.sdks.facebook.PageCallback;
import com.bralaro.sdks.game.manager.PageType;
import com.bralaro.util.ResUtil;
import com.bralaro.widget.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Receives the invitable friends, closes the loading dialog, and opens the invite page
 * (MVMainActivity, winType FbInviteFriend) with their ids.
 */
class InvitableFriendsCallback implements GraphRequest.Callback {
	final BralaRoSDK sdk;
	final LoadingDialog dialog;

	InvitableFriendsCallback(BralaRoSDK sdk, LoadingDialog dialog) {
		this.sdk = sdk;
		this.dialog = dialog;
	}

	@Override
	public void onCompleted(GraphResponse response) {
		// Dismissed first, so the loading dialog closes on the failure path as well.
		dialog.dismiss();
		ArrayList<String> ids = new ArrayList<String>();
		JSONObject json = response.getJSONObject();
		// An error response with no body, or a missing or empty "data" array, leaves the list
		// empty and leads to the toast.
		JSONArray data = json == null ? null : json.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			ids.add(data.optJSONObject(i).optString("id"));
		}
		if (ids.isEmpty()) {
			Toast.makeText(sdk.activity, ResUtil.getString("vsgm_tony_invited_failed"), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(sdk.activity, MVMainActivity.class);
		intent.putExtra("winType", PageType.FbInviteFriend.toString());
		intent.putStringArrayListExtra("friends", ids);
		sdk.activity.startActivity(intent);
	}

	/** The FbInviteFriend page: a game request to the friends in its extras. */
	static void showInviteDialog(MVMainActivity page) {
		GameRequestDialog requestDialog = new GameRequestDialog(page);
		// A new CallbackManager replaces the kept one, so the page's onActivityResult hands the
		// dialog's result here; GameRequestCallback gets the result, and then the page finishes.
		requestDialog.registerCallback(FacebookManager.getInstance().createCallbackManager(),
				new PageCallback<GameRequestDialog.Result>(page, new GameRequestCallback(page)));
		requestDialog.show(new GameRequestContent.Builder()
				.setMessage(ResUtil.getString("vsgm_tony_friend_invite"))
				.setRecipients(page.getIntent().getStringArrayListExtra("friends"))
				.build());
	}
}
