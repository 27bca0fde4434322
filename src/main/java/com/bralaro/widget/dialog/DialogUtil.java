/*
 * Both return a builder with only title and message set; callers add buttons and show it. The
 * second takes the message as a string resource id.
 */
package com.bralaro.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

/** Alert dialog builders with a title and a message set. */
public class DialogUtil {

	public static AlertDialog.Builder createBuilder(Context context, String title, String message) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
	}

	public static AlertDialog.Builder createAlertBuilderWithRes(Context context, String title, int messageId) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(messageId);
	}
}
