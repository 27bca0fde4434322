package com.bralaro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.bralaro.util.ResUtil;

/** A progress dialog showing the given layout (vsgm_tony_process by default). */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		this(context, ResUtil.getLayoutId("vsgm_tony_process"));
	}

	public LoadingDialog(Context context, int layoutId) {
		super(context);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
	}
}
