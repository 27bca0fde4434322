/*
 * Handles the reply to the pending-upload report that UploadManager.uploadCachedImages sends. A
 * JSON reply with status 1 clears the stored pending path so it is not sent again. Failures, other
 * statuses and replies that cannot be parsed keep the path for a later attempt.
 */
package com.bralaro.sdks.game.manager;

import android.content.Context;

import com.bralaro.define.AvatarStore;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.net.core.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class CachedImageCallback implements RequestCallback {
	final UploadManager uploadManager;
	private final Context context;

	CachedImageCallback(UploadManager uploadManager, Context context) {
		this.uploadManager = uploadManager;
		this.context = context;
	}

	@Override
	public void onStart(final NetworkRequest request) {
	}

	@Override
	public void onSuccess(final NetworkRequest request, final String response) {
		try {
			final JSONObject obj = new JSONObject(response);
			// A missing status defaults to 0 and is treated like a failure.
			if (obj.optInt("status", 0) == 1) {
				AvatarStore.clearPendingUpload(context);
			}
		} catch (final JSONException e) {
			// let it be
		}
	}

	@Override
	public void onFailure(final NetworkRequest request) {
	}
}
