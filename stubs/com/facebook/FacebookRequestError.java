/* Stand-in for the Facebook SDK's FacebookRequestError (see FacebookSdk). */
package com.facebook;

public final class FacebookRequestError {

    private final String message;

    FacebookRequestError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Only the message; the SDK's lists HTTP status, error code, type and message.
        return message;
    }
}
