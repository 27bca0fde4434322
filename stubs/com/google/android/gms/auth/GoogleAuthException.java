/* Stand-in for Google Play services' GoogleAuthException (see common.GooglePlayServicesUtil). */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
