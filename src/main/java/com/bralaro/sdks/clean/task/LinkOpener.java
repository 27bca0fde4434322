package com.bralaro.sdks.clean.task;

import android.net.Uri;

/**
 * The booster app's store link, from the server config ("boostGPLink"); its package is the
 * link's "id" parameter.
 */
public class LinkOpener {
	private static String boostGpLink;

	public static void setBoostGpLink(String link) {
		boostGpLink = link;
	}

	public static String getCleanLink() {
		return boostGpLink;
	}

	public static String getCleanPackage() {
		// Returns null when no link is set, and also when the link has no id parameter.
		if (boostGpLink == null || boostGpLink.length() == 0)
			return null;
		return Uri.parse(boostGpLink).getQueryParameter("id");
	}
}
