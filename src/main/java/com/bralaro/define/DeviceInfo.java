/*
 * Gathers device and app identifiers once, in the constructor, from the telephony and Wi-Fi
 * services, system settings, the package manager and the display, into one process-wide instance.
 * A value the system withholds or that throws stays "". A random device id is kept in the default
 * preferences so it survives restarts. Language, network type, campaign, channel and game id are
 * read fresh at each call, and getDeviceParams packs five of them for requests.
 */
package com.bralaro.define;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.bralaro.net.ApiConfig;
import com.bralaro.net.core.SignUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The device and app identifiers, read once. Identifiers the system withholds (no permission)
 * stay empty.
 */
public class DeviceInfo {
	/**
	 * One instance per process; getInstance is synchronized so only one is ever built.
	 */
	private static DeviceInfo instance;
	private Context context;
	private String imei = "", mac = "", androidId = "", phoneNumber = "", simOperator = "", countryCode = "";
	private String appVersionCode = "", appVersionName = "", packageName, deviceId;
	private int screenWidth, screenHeight;

	/** Builds the instance on first call; later calls (null allowed) return it. */
	public static synchronized DeviceInfo getInstance(Context context) {
		// The first call needs a non-null context, since the constructor calls
		// getApplicationContext on it.
		if (instance == null)
			instance = new DeviceInfo(context);
		else if (context != null)
			instance.context = context.getApplicationContext();
		return instance;
	}

	private DeviceInfo(Context ctx) {
		context = ctx.getApplicationContext();
		packageName = context.getPackageName();
		// Each try block stands alone: if getDeviceId throws (for example without the phone
		// permission), simOperator and countryCode keep what they read, imei and phoneNumber stay
		// "", and the Wi-Fi block still runs.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			simOperator = text(tm.getSimOperator());
			countryCode = text(tm.getSimCountryIso());
			imei = text(tm.getDeviceId());
			phoneNumber = text(tm.getLine1Number());
		} catch (Exception e) {
		}
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			mac = text(wifi.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
		}
		androidId = text(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// The integer version code is kept as text, e.g. 42 becomes "42".
			appVersionCode = "" + info.versionCode;
			appVersionName = text(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The pixel size is read once here, so later rotation does not change the stored width and
		// height.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// A random id kept for the install stands for the device where the system gives none.
		deviceId = PreferenceManager.getDefaultSharedPreferences(context).getString("device_id", null);
		// A new UUID is made only when none is saved; later runs read the same one until the app's
		// data is cleared.
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("device_id", deviceId).commit();
		}
	}

	private static String text(String value) {
		// Maps null to "" so every identifier read through it is non-null.
		return value == null ? "" : value;
	}

	/** The parameters every account request carries. */
	public static Map<String, String> getDeviceParams(Context context) {
		// Reuses the instance; context only replaces the stored one.
		DeviceInfo info = getInstance(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_id", info.getDeviceId());
		params.put("android_id", info.getAndroidId());
		params.put("app_version", info.getAppVersionName());
		params.put("language", info.getLanguage());
		params.put("campaign", info.getCampaign());
		return params;
	}

	/**
	 * Null when the app has no meta-data bundle or the key is absent; Bundle.getString also gives
	 * null when the value is not a string.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData == null ? null : ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public String getImei() {
		return imei;
	}

	public String getMac() {
		return mac;
	}

	public String getAndroidId() {
		return androidId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getAppVersionCode() {
		return appVersionCode;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public String getScreenSize() {
		return screenWidth + "x" + screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public String getLanguage() {
		// Read at each call, so it follows a change of the system language.
		return Locale.getDefault().getLanguage();
	}

	public String getNetType() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = cm.getActiveNetworkInfo();
			// "" when there is no active network.
			return net == null ? "" : net.getTypeName();
		} catch (Exception e) {
			return "";
		}
	}

	/** The install referrer that InstallReceiver saved, "" before one came. */
	public String getCampaign() {
		return AvatarStore.getReferrer(context);
	}

	/** The referrer's utm_source. */
	public String getChannel() {
		// The leading "?" makes the referrer parse as a query: "utm_source=abc&utm_medium=x" gives
		// "abc".
		String source = Uri.parse("?" + getCampaign()).getQueryParameter("utm_source");
		return source == null ? "" : source;
	}

	/** The game's client id, as initSDK last saved it. */
	public String getGameId() {
		// A non-empty static clientId wins; otherwise the value saved under "client_id" is used,
		// "" if none.
		if (ApiConfig.clientId.length() > 0)
			return ApiConfig.clientId;
		return PreferenceManager.getDefaultSharedPreferences(context).getString("client_id", "");
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getCountryCode() {
		// Falls back to the locale's country when the SIM gives no country code.
		return countryCode.length() > 0 ? countryCode : Locale.getDefault().getCountry();
	}

	/** The tracking user id: the digest of device id, MAC and IMEI. */
	public String getCustomerId() {
		// Empty parts add nothing to the input, so with no MAC and no IMEI only the device id is
		// hashed.
		return SignUtil.hash(deviceId + mac + imei);
	}

	public String getSimOperator() {
		return simOperator;
	}
}
