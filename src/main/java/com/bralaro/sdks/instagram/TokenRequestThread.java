/*
 * Runs on its own thread. It posts the code as a form field to owner.tokenUrl and reads JSON from
 * the body or error body. It then saves the token and sends exactly one message to owner.handler:
 * STATE_TOKEN, or STATE_AUTH with the exception text.
 */
package com.bralaro.sdks.instagram;

import android.os.Message;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Exchanges the authorization code for an access token at the token URL, stores the token and
 * tells the owner's handler.
 */
class TokenRequestThread extends Thread {
	final InstagramLogin owner;
	final String code;

	TokenRequestThread(InstagramLogin owner, String code) {
		this.owner = owner;
		this.code = code;
	}

	@Override
	public void run() {
		Message msg;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(owner.tokenUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(("code=" + URLEncoder.encode(code, "UTF-8")).getBytes("UTF-8"));
			out.close();
			// A status below 400 counts as success; a 4xx or 5xx reply is read from the error
			// stream so its error_message can be passed on.
			boolean ok = conn.getResponseCode() < 400;
			JSONObject json = new JSONObject(owner.readStream(ok ? conn.getInputStream() : conn.getErrorStream()));
			String token = json.optString("access_token");
			// optString gives an empty string for a missing access_token, so a success reply
			// without a token also fails.
			if (!ok || token.length() == 0)
				throw new Exception(json.optString("error_message", "Failed to get access token"));
			// The token is saved before the message goes out, so the listener's onSuccess can
			// already read it from TokenStorage.
			owner.tokenStore.saveAccessToken(token);
			owner.accessToken = token;
			msg = owner.handler.obtainMessage(InstagramLogin.STATE_TOKEN);
		} catch (Exception e) {
			msg = owner.handler.obtainMessage(InstagramLogin.STATE_AUTH, e.getMessage());
		}
		owner.handler.sendMessage(msg);
	}
}
