/*
 * The outcome of a share: the post id, a cancel, or an error message.
 */
package com.bralaro.sdks.facebook;

/**
 * Answer to BralaRoSDK.shareToFb.
 */
public interface FbShareCallback {
	void onSuccess(String postId);

	void onCancel();

	void onError(String message);
}
