/*
 * Stand-in for Twitter Kit (the Twitter sign-in SDK, not served by a registry; its service cannot
 * be had). Only the members that TwitterLogin calls. See identity.TwitterAuthClient.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
