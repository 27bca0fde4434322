/*
 * Works like the single-photo runnable, except that setMaxCount caps how many photos can be
 * chosen. Both the listener and the cap are set before show, so the dialog opens with them in
 * place. maxCount is passed on as given, with no range check here.
 */
package com.bralaro.sdks.dialog;

import android.app.Activity;

import com.norretro.view.ImagePickerListener;
import com.norretro.view.PickerDialog;
import com.bralaro.util.ResUtil;

/**
 * Shows the image picker for up to maxCount photos.
 */
class PickerShowValueRunnable implements Runnable {
	final DialogManager owner;
	final Activity activity;
	final int maxCount;
	final ImagePickerListener listener;

	PickerShowValueRunnable(DialogManager owner, Activity activity, int maxCount, ImagePickerListener listener) {
		this.owner = owner;
		this.activity = activity;
		this.maxCount = maxCount;
		this.listener = listener;
	}

	@Override
	public void run() {
		PickerDialog dialog = owner.showDialog(activity, ResUtil.getStyleId("vsgm_tony_dialog"));
		dialog.setImagePickerListener(listener);
		dialog.setMaxCount(maxCount);
		dialog.show();
	}
}
