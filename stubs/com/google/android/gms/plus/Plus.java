/* Stand-in for Google+ sign-in's Plus entry point (see common.GooglePlayServicesUtil). */
package com.google.android.gms.plus;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.List;

public final class Plus {

    public static final Api<PlusOptions> API = new Api<>("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    /** The signed-in account of a connected client. */
    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient client) {
            if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
            return GooglePlayServicesUtil.getTestAccount();
        }
    };

    public static final class PlusOptions {
        private final List<String> activityTypes;

        private PlusOptions(List<String> activityTypes) {
            this.activityTypes = activityTypes;
        }

        public List<String> getActivityTypes() {
            return activityTypes;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private List<String> activityTypes;

            public Builder addActivityTypes(String... types) {
                activityTypes = Arrays.asList(types);
                return this;
            }

            public PlusOptions build() {
                return new PlusOptions(activityTypes);
            }
        }
    }
}
