/* Stand-in for the Facebook SDK's LoginBehavior (see com.facebook.FacebookSdk). */
package com.facebook.login;

public enum LoginBehavior {
    SUPPRESS_SSO
}
