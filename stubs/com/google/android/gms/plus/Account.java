/* Stand-in for Google+ sign-in's Account API (see common.GooglePlayServicesUtil). */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {
    String getAccountName(GoogleApiClient client);
}
