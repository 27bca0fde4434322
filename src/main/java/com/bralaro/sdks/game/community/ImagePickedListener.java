/*
 * Receives the paths chosen in the web view's image picker, takes that many slots from
 * maxImageCount, queues the paths and starts the upload chain. Cancelling a pick changes nothing.
 */
package com.bralaro.sdks.game.community;

import com.norretro.view.ImagePickerListener;

class ImagePickedListener implements ImagePickerListener {
	final CommunityTopicFragment fragment;

	ImagePickedListener(CommunityTopicFragment communityTopicFragment) {
		fragment = communityTopicFragment;
	}

	@Override
	public void onImagesPicked(String... paths) {
		// For example, 4 free slots with 3 images picked leaves 1.
		fragment.maxImageCount = fragment.maxImageCount - paths.length;
		fragment.webView.setMaxImagePickCount(fragment.maxImageCount);
		for (String path : paths) {
			this.fragment.uploadQueue.add(path);
		}
		fragment.startNextUpload(fragment.webView.getMaxUploadSize());
	}

	@Override
	public void onPickCancelled() {
	}
}
