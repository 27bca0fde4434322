package com.bralaro.net.core;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/** One-way hex digest (MD5) of an already salted text; sign and hash are the same digest. */
public class SignUtil {

	public static String sign(String text) {
		try {
			// Java platforms must provide MD5 and UTF-8, so the catch below is normally unreached.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			// b & 0xff drops the sign, and each byte becomes two lowercase hex digits, so the
			// 16-byte digest gives 32 characters.
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * hash is the same as sign, so changing sign changes both.
	 */
	public static String hash(String text) {
		return sign(text);
	}
}
