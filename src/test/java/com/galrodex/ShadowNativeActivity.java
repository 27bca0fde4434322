/*
 * Under Robolectric the engine's native code does not exist: this shadow of android.app.NativeActivity
 * skips loading the activity's native library in onCreate and runs Activity.onCreate alone.
 * Named in src/test/resources/robolectric.properties (shadows=).
 */
package com.galrodex;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
	@RealObject private NativeActivity realActivity;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		// Activity's onCreate is called directly. Calling realActivity.onCreate would route back
		// into this shadow and recurse.
		reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
	}

	/**
	 * The reflector is bound to Activity, not NativeActivity, so the direct call skips
	 * NativeActivity's library loading.
	 */
	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);
	}
}
