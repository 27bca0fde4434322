/*
 * Dispatches NetworkRequest messages to the listener stored in msg.obj: what 0 means failure, 1
 * start, and 2 success with the "responseObj" string. A message with a null listener is dropped.
 */
package com.bralaro.net.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ResponseHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		RequestCallback listener = (RequestCallback) msg.obj;
		if(listener == null){
			return;
		}
		Bundle data = msg.getData();
		NetworkRequest self = (NetworkRequest) data.getSerializable("selfObj");

		switch (msg.what) {
		case 0:
			listener.onFailure(self);
			break;

		case 1:
			listener.onStart(self);
			break;

		case 2:
			String response = (String) data.get("responseObj");
			listener.onSuccess(self, response);
			break;
		}
	}
}
