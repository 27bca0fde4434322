package com.bralaro.sdks.game.login;

import android.view.View;

/** Marks the focused e-mail field with its own background, as the register page does. */
class EmailFocusListener implements View.OnFocusChangeListener {
	final BaseFragment fragment;

	EmailFocusListener(BaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Set on both gaining and losing focus, so the field always goes back to the plain
		// background.
		view.setBackgroundResource(fragment.getDrawableId(hasFocus ? "vsgm_tony_edit_bg_focus" : "vsgm_tony_edit_bg"));
	}
}
