package com.bralaro.net;

/**
 * The SDK's settings: the flags that initSDK and the server's config set, and the hosts of its
 * server. setBaseUrl points every host at one base address (tests and the start point it at the
 * game-server stand-in); until then each host keeps its default.
 */
public class ApiConfig {
	public static String clientId = "";
	public static boolean debug = false;
	public static boolean showLog = false;
	/**
	 * Static flags shared by the whole process; the last writer wins.
	 */
	public static boolean isTestMode = false;
	public static boolean thServer = false;

	/**
	 * null until setBaseUrl; setting null again brings back every default host.
	 */
	private static String baseUrl;

	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	/** The set base address, else the given default host. */
	public static String host(String defaultHost) {
		// The base replaces the whole host, so all hosts point at one address. With base B,
		// getPushUrl gives B + "/push/report".
		return baseUrl != null ? baseUrl : defaultHost;
	}

	public static String getApiHost() {
		return host("https://api.playhub.example");
	}

	public static String getTokenHost() {
		return host("https://api.playhub.example");
	}

	public static String getHost() {
		return host("https://track.playhub.example");
	}

	public static String getPayHost() {
		return host("https://pay.playhub.example");
	}

	public static String getPushUrl() {
		return host("https://push.playhub.example") + "/push/report";
	}

	public static String getStatusUrl() {
		return host("https://push.playhub.example") + "/push/status";
	}

	public static String getCommunityUrl() {
		return host("https://bbs.playhub.example") + "/forum";
	}

	public static String getUploadUrl() {
		return host("https://upload.playhub.example");
	}
}
