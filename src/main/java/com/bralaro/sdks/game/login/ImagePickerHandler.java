/*
 * Starts uploading only the first picked file through UploadManager, limited to the owning
 * fragment's web view maximum upload size. Cancelling does nothing.
 */
package com.bralaro.sdks.game.login;

import com.norretro.view.ImagePickerListener;
import com.bralaro.sdks.game.manager.UploadManager;

class ImagePickerHandler implements ImagePickerListener {
	final ServicesFragment owner;
	
	ImagePickerHandler(ServicesFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onPickCancelled() {
	}

	@Override
	public void onImagesPicked(String... files) {
		UploadManager.getInstance().startUpload(files[0], owner.webView.getMaxUploadSize());
	}
}
