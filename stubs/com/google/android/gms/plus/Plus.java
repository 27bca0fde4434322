/* Stand-in for Google+ sign-in's Plus entry point (see common.GooglePlayServicesUtil). */
package com.google.android.gms.plus;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {

    public static final Api<PlusOptions> API = new Api<>();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope();

    /** The signed-in account of a connected client. */
    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient client) {
            if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
            // Returns the stub's test account instead of the account the client signed in with.
            return GooglePlayServicesUtil.getTestAccount();
        }
    };

    public static final class PlusOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            /**
             * Activity types are dropped.
             */
            public Builder addActivityTypes(String... types) {
                return this;
            }

            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
