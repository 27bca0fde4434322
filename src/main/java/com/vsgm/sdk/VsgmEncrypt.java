package com.vsgm.sdk;

import android.content.Context;

import com.bralaro.net.core.SignUtil;

/** Request signing: the digest of the parameter values joined in the order given. */
public class VsgmEncrypt {

	/**
	 * Values are joined with no separator in the order passed; for example, {"a", "b"} signs "ab".
	 * The order must match the order the server uses.
	 */
	public static String encrypt(Context context, String[] values) {
		StringBuilder text = new StringBuilder();
		for (String value : values)
			text.append(value);
		return SignUtil.sign(text.toString());
	}
}
