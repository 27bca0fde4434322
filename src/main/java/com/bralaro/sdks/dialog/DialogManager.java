/*
 * Lazily created singleton holding the latest PickerDialog; the show methods post runnables to the
 * activity's UI thread, passing this manager, the listener and, for the value variant, a maximum
 * count.
 */
package com.bralaro.sdks.dialog;

import android.app.Activity;

import com.norretro.view.ImagePickerListener;
import com.norretro.view.PickerDialog;
import com.bralaro.sdks.dialog.loader.ViewHelper;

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
	public PickerDialog showDialog(Activity activity, int dialog_style){
		// Each call replaces the stored dialog and prepares ViewHelper with the same activity.
		dialog = new PickerDialog(activity, dialog_style);
		ViewHelper.with(activity);
		return dialog;
	}
	public void showOnUiThread(final Activity activity, final ImagePickerListener listener) {
		activity.runOnUiThread(new PickerShowRunnable(this , activity, listener));
	}
	public void showOnUiThreadWithValue(final Activity activity, final ImagePickerListener listener, final int maxCount) {
		activity.runOnUiThread(new PickerShowValueRunnable(this , activity , maxCount, listener));
	}
}
