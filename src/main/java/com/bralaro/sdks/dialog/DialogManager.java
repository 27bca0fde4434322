package com.bralaro.sdks.dialog;

import android.app.Activity;

import com.norretro.view.ImagePickerListener;
import com.norretro.view.PickerDialog;
import com.bralaro.sdks.dialog.loader.ViewHelper;

/**
 * Lazily created singleton with no synchronization; call getInstance from one thread, such as the
 * UI thread.
 */
public class DialogManager {
	private static DialogManager instance = null;
	private PickerDialog dialog = null;
	private DialogManager(){
		
	}
	public static DialogManager getInstance(){
		if(instance == null){
			instance = new DialogManager();
		}
		return instance;
	}
	/**
	 * Replaces any previously held dialog; only the latest one is kept.
	 */
	public PickerDialog showDialog(Activity instance, int dialog_style){
		dialog = new PickerDialog(instance, dialog_style);
		ViewHelper.with(instance);
		return dialog;
	}
	/**
	 * Runs on the activity's UI thread, since dialogs must be shown from there.
	 */
	public void showOnUiThread(final Activity instance, final ImagePickerListener listener) {
		instance.runOnUiThread(new PickerShowRunnable(this , instance, listener));
	}
	public void showOnUiThreadWithValue(final Activity instance, final ImagePickerListener listener, final int data) {
		instance.runOnUiThread(new PickerShowValueRunnable(this , instance , data, listener));
	}
}
