package com.bralaro.sdks.game.community;

/**
 * Told when CommunityDataSync has a newer copy of an item of the type it was registered for.
 */
public interface DataUpdateCallback {
	/**
	 * Carries no item; the callback reads the newest copy through getLatest.
	 */
	void onDataUpdated();
}
