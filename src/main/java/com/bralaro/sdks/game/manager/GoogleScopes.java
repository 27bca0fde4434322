package com.bralaro.sdks.game.manager;

/**
 * What the Google sign-in asks for besides the login scope.
 */
public class GoogleScopes {
	/** The app activity types the game may write to the user's Google+ profile. */
	public static final String[] activityTypes = { "http://schemas.google.com/AddActivity", "http://schemas.google.com/BuyActivity" };
}
