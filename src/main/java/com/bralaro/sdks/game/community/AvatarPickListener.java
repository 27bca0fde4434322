package com.bralaro.sdks.game.community;

import com.norretro.view.ImagePickerListener;

/**
 * A picked photo is cropped to a square avatar; the crop result comes back to the page.
 */
class AvatarPickListener implements ImagePickerListener {
	static final int AVATAR_SIZE = 200;
	static final int REQUEST_CROP = 1;
	final CommunityInterestFragment fragment;

	AvatarPickListener(CommunityInterestFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onImagesPicked(String... paths) {
		// Only the first picked path is used; an empty pick does nothing.
		if (paths.length > 0) {
			// A 1:1 crop to 200 x 200; REQUEST_CROP marks the result that comes back.
			fragment.cropImage(paths[0], 1, 1, AVATAR_SIZE, AVATAR_SIZE, REQUEST_CROP);
		}
	}

	@Override
	public void onPickCancelled() {
	}
}
