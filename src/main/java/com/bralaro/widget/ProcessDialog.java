package com.bralaro.widget;

import android.content.Context;

/** The login pages' progress dialog. */
public class ProcessDialog extends LoadingDialog {

	/**
	 * This is the only constructor, so callers must always give the layout id.
	 */
	public ProcessDialog(Context context, int layoutId) {
		super(context, layoutId);
	}
}
