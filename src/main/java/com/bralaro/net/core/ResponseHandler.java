package com.bralaro.net.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Message codes: 0 is failure, 1 is start, 2 is success. A null listener means the request was
 * cancelled or never given one, so the message is dropped.
 */
class ResponseHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		RequestCallback l = (RequestCallback) msg.obj;
		if(l == null){
			return;
		}
		Bundle b = msg.getData();
		NetworkRequest self = (NetworkRequest) b.getSerializable("selfObj");

		switch (msg.what) {
		case 0:
			l.onFailure(self);
			break;

		case 1:
			l.onStart(self);
			break;

		case 2:
			String response = (String) b.get("responseObj");
			l.onSuccess(self, response);
			break;
		}
	}
}
