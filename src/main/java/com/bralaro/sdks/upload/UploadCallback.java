package com.bralaro.sdks.upload;

import com.bralaro.net.core.NetworkRequest;

/** Hears a FileUploadTask on the main thread: start, progress, the server's reply or a failure. */
public interface UploadCallback {
	/**
	 * Optional: a caller that does not care about the start can leave this empty.
	 */
	default void onUploadStart(NetworkRequest request) {
	}

	void onUploadProgress(NetworkRequest request, long totalSize, long uploadedSize);

	void onUploadSuccess(NetworkRequest request, String response);

	void onUploadFailed(NetworkRequest request);
}
