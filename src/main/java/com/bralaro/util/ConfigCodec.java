package com.bralaro.util;

import android.util.Base64;

import java.nio.charset.Charset;

/** The encoding of the server's config field: Base64 of the config's JSON text. */
public class ConfigCodec {

	public static String decode(String encoded) {
		// Bad Base64 throws IllegalArgumentException. The decoded bytes are read as UTF-8.
		return new String(Base64.decode(encoded, Base64.DEFAULT), Charset.forName("UTF-8"));
	}
}
