/*
 * Runs in the background as one step of the topic fragment's upload chain. It takes the next path
 * from the fragment's queue, rescales an image that is too large into the app's upload cache, and
 * hands the resulting file to uploadImage. If decoding fails, it returns the pick slot, clears
 * uploading and starts the next queued upload itself.
 */
package com.bralaro.sdks.game.community;

import android.graphics.Bitmap;

import com.bralaro.sdks.game.manager.UploadManager;

import java.io.File;

class ImageCompressThread extends Thread {
	private final int maxSize;
	final CommunityTopicFragment fragment;

	ImageCompressThread(CommunityTopicFragment communityTopicFragment, int maxSize) {
		super();
		this.fragment = communityTopicFragment;
		this.maxSize = maxSize;
	}

	@Override
	public void run() {
		final String path = (String) this.fragment.uploadQueue.poll();
		File uploadImg = new File(path);
		// images above the size limit are scaled down before upload
		if (uploadImg.exists() && uploadImg.length() > maxSize) {
			this.fragment.webView.showProcessing();
			final Bitmap tmpBitmap = UploadManager.decodeBitmapSafely(path);
			if (tmpBitmap == null) {
				this.fragment.maxImageCount = this.fragment.maxImageCount + 1;
				this.fragment.webView.setMaxImagePickCount(this.fragment.maxImageCount);
				this.fragment.webView.hideProcessing();
				this.fragment.uploading = false;
				this.fragment.startNextUpload(this.maxSize);
				return;
			}
			try {
				// On an out-of-memory error while scaling, one garbage collection and one retry
				// follow; if that also fails, uploadImg stays the original oversized file.
				final Bitmap scaledBitmap = UploadManager.scaleBitmap(tmpBitmap, path);
				uploadImg = UploadManager.saveBitmapToUploadCache(scaledBitmap, path);
			} catch (final OutOfMemoryError e) {
				System.gc();
				try {
					final Bitmap scaledBitmap = UploadManager.scaleBitmap(tmpBitmap, path);
					uploadImg = UploadManager.saveBitmapToUploadCache(scaledBitmap, path);
				} catch (final OutOfMemoryError e1) {
					System.gc();
				}
			}
			this.fragment.webView.hideProcessing();
		}

		// Saving can yield null, and uploadImage treats a null file as a skipped image.
		this.fragment.uploadImage(uploadImg, this.maxSize);
	}
}
