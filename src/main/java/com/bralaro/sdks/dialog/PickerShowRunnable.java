/*
 * When run, it gets a picker dialog in the vsgm_tony_dialog style from the owning DialogManager,
 * attaches the listener for the chosen image and shows it.
 */
package com.bralaro.sdks.dialog;

import android.app.Activity;

import com.norretro.view.ImagePickerListener;
import com.norretro.view.PickerDialog;
import com.bralaro.util.ResUtil;

/**
 * Shows the image picker for one photo.
 */
class PickerShowRunnable implements Runnable {
	final DialogManager owner;
	final Activity activity;
	final ImagePickerListener listener;

	PickerShowRunnable(DialogManager owner, Activity activity, ImagePickerListener listener) {
		this.owner = owner;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void run() {
		PickerDialog dialog = owner.showDialog(activity, ResUtil.getStyleId("vsgm_tony_dialog"));
		// The listener is set before show, so the dialog is never open without it.
		dialog.setImagePickerListener(listener);
		dialog.show();
	}
}
