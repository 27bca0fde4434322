package com.bralaro.sdks.game;

import android.app.Activity;

import com.bralaro.account.AccountManager;
import com.bralaro.util.ResUtil;
import com.bralaro.widget.dialog.DialogUtil;

import org.json.JSONObject;

/**
 * Shows the server's login notice on the game's activity. It shows only while the account
 * manager's notice flag is on; the login pages clear the flag right after, so it shows once.
 */
class NoticeDialogTask implements Runnable {
	final BralaRoSDK sdk;

	NoticeDialogTask(BralaRoSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void run() {
		AccountManager manager = AccountManager.getInstance();
		JSONObject notice = manager.getNotice();
		Activity activity = sdk.getActivity();
		// A dialog needs a live window, so nothing shows once the activity is gone or finishing,
		// or when login is no longer pending.
		if (!manager.isLoginPending() || notice == null || activity == null || activity.isFinishing())
			return;
		String content = notice.optString("content");
		// optString gives an empty string for a missing content, so an absent or empty content
		// shows no dialog.
		if (content.length() == 0)
			return;
		// The title falls back to "BralaRo"; the button gets no listener of its own.
		DialogUtil.createBuilder(activity, notice.optString("title", "BralaRo"), content)
				.setPositiveButton(ResUtil.getStringId("vsgm_tony_btn_done"), null)
				.show();
	}
}
