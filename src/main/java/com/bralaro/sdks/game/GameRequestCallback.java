/*
 * Shows a toast for the outcome of a Facebook game request dialog opened from MVMainActivity.
 * Success and error each show a string looked up by name through ResUtil, and a cancel shows
 * nothing.
 */
package com.bralaro.sdks.game;

import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;
import com.bralaro.util.ResUtil;

class GameRequestCallback implements FacebookCallback<GameRequestDialog.Result> {
	final MVMainActivity activity;

	GameRequestCallback(MVMainActivity activity){
		this.activity = activity;
	}

	public void onSuccess(GameRequestDialog.Result result) {
		showInvitedToast(result);
	}

	public void showInvitedToast(GameRequestDialog.Result result) {
		// The toast uses the activity's base context, and the result's contents are not read.
		Toast.makeText(activity.getBaseContext(), ResUtil.getString("vsgm_tony_invited"), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onError(FacebookException error) {
		Toast.makeText(activity.getBaseContext(), ResUtil.getString("vsgm_tony_invited_failed"), Toast.LENGTH_SHORT).show();
	}
}
