package com.bralaro.sdks.game.community;

import com.bralaro.sdks.game.community.api.ApiCallback;
import com.bralaro.sdks.game.community.api.ApiRequest;
import com.bralaro.sdks.game.community.list.MessageAdapter;

/**
 * Once the server has deleted them, the selected messages leave the list of the page (request
 * tag) they were selected on.
 */
class DeleteMessageCallback implements ApiCallback {
	final MessageFragment fragment;
	final ApiRequest request;

	DeleteMessageCallback(MessageFragment fragment, ApiRequest request) {
		this.fragment = fragment;
		this.request = request;
	}

	@Override
	public void onResult(String apiName, Object data, int code) {
		// The list changes only when the server reports success.
		if (code == 0) {
			// Tag 0 is the personal list, any other tag the system list; the tag must be an
			// Integer.
			MessageAdapter adapter = ((Integer) request.getTag()) == 0 ? fragment.personalAdapter : fragment.systemAdapter;
			adapter.deleteSelected();
			fragment.updateSelectedCount(adapter.getSelectedCount());
		}
	}
}
