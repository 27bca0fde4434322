package com.bralaro.net.core;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

/** The one HTTP client all requests share, built on first use. */
class HttpClients {
	private static OkHttpClient client;

	static synchronized OkHttpClient getClient() {
		// Synchronized, so concurrent first calls build only one client. Its 15 s connect and 30 s
		// read timeouts apply to every request that shares it.
		if (client == null) {
			client = new OkHttpClient();
			client.setConnectTimeout(15, TimeUnit.SECONDS);
			client.setReadTimeout(30, TimeUnit.SECONDS);
		}
		return client;
	}
}
