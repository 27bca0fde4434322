/*
 * Lets the page's JavaScript report how many images it already holds, so the fragment recomputes
 * its free pick slots from a fixed limit of 4.
 */
package com.bralaro.sdks.game.community;

import android.webkit.JavascriptInterface;

import com.norretro.webinterface.WebInterface;

public class ImageUploadInterface implements WebInterface {
	final CommunityTopicFragment fragment;

	public ImageUploadInterface(CommunityTopicFragment fragment) {
		this.fragment = fragment;
	}

	@JavascriptInterface
	public void alreadyUpload(int count) {
		// For example, a count of 1 leaves 3 slots.
		fragment.maxImageCount = 4 - count;
		fragment.webView.setMaxImagePickCount(fragment.maxImageCount);
	}

}
