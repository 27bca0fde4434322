/*
 * Turns a message-tab check into a page change: the system tab selects page 1, and any other
 * checked id selects page 0.
 */
package com.bralaro.sdks.game.community;

import android.widget.RadioGroup;

import com.bralaro.util.ResUtil;

class MessageTabCheckListener implements RadioGroup.OnCheckedChangeListener {
	final MessageFragment fragment;

	MessageTabCheckListener(MessageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		fragment.messagePager.setCurrentItem(checkedId == ResUtil.getViewId("tab_system") ? 1 : 0);
	}
}
