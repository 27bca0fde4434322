package com.bralaro.wdth.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.bralaro.sdks.wechat.WeChatLogin;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The WeChat app answers an auth request by starting <package>.wxapi.WXEntryActivity; the answer
 * goes on to WeChatLogin.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes the WeChat reply on through this activity's onResp. The activity shows nothing
		// and closes at once.
		WeChatLogin.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		WeChatLogin.onResponse(resp);
	}
}
