/* Stand-in for the Facebook SDK's AccessToken (see FacebookSdk). */
package com.facebook;

/**
 * Unlike the SDK's constructor, this one takes only the token string and an expiry in
 * milliseconds.
 */
public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final long expires;

    public AccessToken(String token, long expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only stored in a static field, while the SDK also caches and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
}
