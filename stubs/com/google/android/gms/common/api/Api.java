/* Stand-in for Google Play services' Api (see common.GooglePlayServicesUtil). */
package com.google.android.gms.common.api;

public final class Api<O> {
}
