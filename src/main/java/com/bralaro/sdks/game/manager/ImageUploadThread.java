package com.bralaro.sdks.game.manager;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Off the UI thread: an image larger than the upload limit is scaled down into the upload cache
 * first (once more after running out of memory), then uploaded.
 */
class ImageUploadThread extends Thread {
	final UploadManager uploadManager;
	private final String imagePath;
	private final int maxUploadSize;

	ImageUploadThread(UploadManager uploadManager, String imagePath, int maxUploadSize) {
		this.uploadManager = uploadManager;
		this.imagePath = imagePath;
		this.maxUploadSize = maxUploadSize;
	}

	@Override
	public void run() {
		File image = new File(imagePath);
		// Missing files and files within the limit are uploaded unchanged.
		if (image.exists() && image.length() > maxUploadSize) {
			Bitmap bitmap = UploadManager.decodeBitmapSafely(imagePath);
			if (bitmap != null) {
				try {
					image = UploadManager.saveBitmapToUploadCache(UploadManager.scaleBitmap(bitmap, imagePath), imagePath);
				} catch (OutOfMemoryError e) {
					System.gc();
					try {
						image = UploadManager.saveBitmapToUploadCache(UploadManager.scaleBitmap(bitmap, imagePath), imagePath);
					} catch (OutOfMemoryError e1) {
						System.gc();
					}
				}
			}
		}
		uploadManager.uploadFile(image, maxUploadSize);
	}
}
