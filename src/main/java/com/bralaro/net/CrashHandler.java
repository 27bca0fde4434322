/*
 * Installs itself as the default uncaught-exception handler; on a crash it stores the trace under
 * "crash" in its own preferences file, one slot where a new trace replaces an older one, then
 * passes the exception to the handler it replaced. resendSavedCrash later posts the stored trace
 * with this object as listener, and the reply clears the slot on status 1. The sending flag keeps
 * one send going at a time.
 */
package com.bralaro.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralaro.define.DeviceInfo;
import com.bralaro.net.core.GamesRequest;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.net.core.RequestCallback;

import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the trace of an uncaught exception, then hands the exception on; the kept trace goes to
 * the server's /user/crash at the next chance (resendSavedCrash) and is dropped once accepted.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler, RequestCallback {
	private static CrashHandler instance;
	private Context context;
	private Thread.UncaughtExceptionHandler previous;
	/**
	 * True while a report is on its way; both callbacks reset it.
	 */
	private boolean sending;

	public static synchronized CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		// Registering twice would make previous point at this handler, and uncaughtException would
		// then call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// commit writes before returning, so the trace is on disk before the previous handler may
		// end the process.
		prefs(context).edit().putString("crash", stackTraceToString(ex)).commit();
		// With no previous handler, the exception stops here.
		if (previous != null)
			previous.uncaughtException(thread, ex);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("bralaro_crash", Context.MODE_PRIVATE);
	}

	public static String stackTraceToString(Throwable ex) {
		StringWriter text = new StringWriter();
		ex.printStackTrace(new PrintWriter(text));
		return text.toString();
	}

	/** Sends the kept crash, if there is one and it is not on its way already. */
	public static void resendSavedCrash(Context context) {
		CrashHandler handler = getInstance();
		String crash = prefs(context).getString("crash", null);
		// The check and the set happen under one lock, so two callers cannot both start a send.
		synchronized (handler) {
			if (crash == null || handler.sending)
				return;
			handler.sending = true;
		}
		// Covers a resend before init ever ran.
		if (handler.context == null)
			handler.context = context.getApplicationContext();
		handler.sendCrashReport(crash, handler);
	}

	public void sendCrashReport(String text, RequestCallback callback) {
		GamesRequest request = new GamesRequest("post", ApiConfig.getApiHost(), "/user/crash");
		request.setContext(context);
		request.setDeviceInfo(DeviceInfo.getInstance(context));
		request.addParam("crash", text);
		request.setListener(callback);
		request.startAsync();
	}

	@Override
	public void onStart(NetworkRequest request) {
	}

	@Override
	public void onSuccess(NetworkRequest request, String response) {
		try {
			// Only status 1 clears the trace; any other reply or unparsable text keeps it for the
			// next resend.
			if (new JSONObject(response).optInt("status") == 1)
				prefs(context).edit().remove("crash").commit();
		} catch (Exception e) {
		}
		sending = false;
	}

	@Override
	public void onFailure(NetworkRequest request) {
		// A failed send keeps the trace and lets the next resend try again.
		sending = false;
	}
}
