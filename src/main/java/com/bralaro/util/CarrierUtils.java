package com.bralaro.util;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Text helpers: the carrier code of a SIM operator, times and counts shown in lists. */
public class CarrierUtils {

	/** The MNC is what follows the 3-digit MCC of a SIM operator code such as "46001". */
	public static String getMnc(String simOperator) {
		// Three characters or fewer hold no MNC, so null and short codes give "". For example,
		// "46001" gives "01".
		if (simOperator == null || simOperator.length() <= 3)
			return "";
		return simOperator.substring(3);
	}

	/** A Unix time in seconds as "n minutes/hours ago" within a day, else as its date. */
	public static String formatTime(Resources res, long time) {
		// Counts whole minutes since time. Under a minute, or a time in the future, shows as 1
		// minute.
		long minutes = (System.currentTimeMillis() / 1000 - time) / 60;
		if (minutes < 60)
			return res.getString(ResUtil.getStringId("vsgm_tony_min"), Math.max(minutes, 1));
		if (minutes < 24 * 60)
			return res.getString(ResUtil.getStringId("vsgm_tony_hour"), minutes / 60);
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
	}

	/** A count with thousands separators, e.g. 1,234,567. */
	public static String formatNumber(long n) {
		return String.format("%,d", n);
	}
}
