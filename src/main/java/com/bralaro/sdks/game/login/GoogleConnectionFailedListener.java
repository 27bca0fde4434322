package com.bralaro.sdks.game.login;

import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Keeps the failed connection's result; while a sign-in is pending it starts the resolution (its
 * result comes back with request code 1), else it ends the sign-in with an error.
 */
class GoogleConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
	final AccountFragment fragment;

	GoogleConnectionFailedListener(AccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		fragment.connectionResult = result;
		if (fragment.googleLoginPending && result.hasResolution()) {
			try {
				// Returning leaves the sign-in pending and the dialog showing until the
				// resolution's result arrives. If the intent cannot be sent, it falls through to
				// the error.
				result.startResolutionForResult(fragment.getActivity(), 1);
				return;
			} catch (IntentSender.SendIntentException e) {
			}
		}
		fragment.googleLoginPending = false;
		if (fragment.processDialog.isShowing())
			fragment.processDialog.dismiss();
		fragment.showError("Google sign-in failed.");
	}
}
