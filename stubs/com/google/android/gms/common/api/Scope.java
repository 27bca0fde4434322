/* Stand-in for Google Play services' Scope (see common.GooglePlayServicesUtil). */
package com.google.android.gms.common.api;

public final class Scope {
}
