package com.bralaro.sdks.facebook;

import org.json.JSONArray;

/**
 * Answer to BralaRoSDK.getFacebookFriends: the friends who use the game, each {"id", "name"}.
 */
public interface FbFriendsCallback {
	void onSuccess(JSONArray friends);

	void onError(String message);
}
