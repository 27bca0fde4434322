/*
 * Stand-in for the billing helper's purchase (obfuscated as com.a.a.b.p): the purchase's JSON
 * with the keys orderId, productId, purchaseToken and developerPayload; see b.java.
 */
package com.a.a.b;

import org.json.JSONException;
import org.json.JSONObject;

public class p {
	private JSONObject json = new JSONObject();

	public p() {
	}

	public p a(JSONObject purchaseJson) throws JSONException {
		json = new JSONObject(purchaseJson.toString());
		return this;
	}

	/** Google order id. */
	public String b() {
		return json.optString("orderId");
	}

	/** Developer payload. */
	public String g() {
		return json.optString("developerPayload");
	}

	/** Purchase token. */
	public String h() {
		return json.optString("purchaseToken");
	}

	public JSONObject k() throws JSONException {
		return new JSONObject(json.toString());
	}

	void set(String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
