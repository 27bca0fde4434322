/*
 * doInBackground works off the UI thread, and onPostExecute hands its CleanStatus to the listener,
 * so setListener must come before execute for the listener to hear the result. Each run that gets
 * past the recent check stores its start time, so a run that finds nothing to kill also opens a
 * new window. The freed share comes from available memory read before and after the kills.
 */
package com.bralaro.sdks.clean.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.bralaro.sdks.clean.CleanStatus;
import com.bralaro.sdks.clean.type.TaskType;
import com.bralaro.sdks.game.BralaRoSDK;

/**
 * Memory boost: kills other apps' background processes and reports how much memory that freed.
 * A run within RECENT_MS of the last one does nothing and reports STATUS_RECENTLY_CLEANED.
 */
public class CleanTask extends AsyncTask<Void, Void, CleanStatus> {
	/**
	 * 5 × 60 × 1000 = 300000 ms, five minutes.
	 */
	static final long RECENT_MS = 5 * 60 * 1000;
	private static final String KEY_LAST_CLEAN = "last_clean_time";

	private final TaskType type;
	private CleanStatusListener listener;

	public CleanTask(TaskType type) {
		this.type = type;
	}

	public void setListener(CleanStatusListener listener) {
		this.listener = listener;
	}

	@Override
	protected CleanStatus doInBackground(Void... params) {
		Context context = BralaRoSDK.getInstance().getContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		long now = System.currentTimeMillis();
		// A first run reads 0 as the last time, so it passes; a clock set back gives a negative
		// gap, which also counts as recent.
		if (now - sp.getLong(KEY_LAST_CLEAN, 0) < RECENT_MS)
			return new CleanStatus(CleanStatus.STATUS_RECENTLY_CLEANED, 0);

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo before = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(before);
		int killed = 0;
		java.util.List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Lower importance values mean more important processes, so foreground and visible
				// processes are skipped, and so are processes with no package list.
				if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE || process.pkgList == null)
					continue;
				for (String pkg : process.pkgList) {
					if (!pkg.equals(context.getPackageName())) {
						am.killBackgroundProcesses(pkg);
						// Counts packages, not processes; a package listed under several processes
						// is killed and counted once for each.
						killed++;
					}
				}
			}
		}
		sp.edit().putLong(KEY_LAST_CLEAN, now).commit();
		if (killed == 0)
			return new CleanStatus(CleanStatus.STATUS_NO_JUNK, 0);

		ActivityManager.MemoryInfo after = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(after);
		// The arithmetic is done in long and the result truncated, e.g. 1000 MB free before, 1200
		// MB after and 4000 MB total give 200 × 100 / 4000 = 5 percent.
		int percent = after.totalMem > 0 ? (int) ((after.availMem - before.availMem) * 100 / after.totalMem) : 0;
		// Nothing gained although there was something to kill: memory was fine already.
		if (percent <= 0)
			return new CleanStatus(CleanStatus.STATUS_OPTIMAL, 0);
		return new CleanStatus(CleanStatus.STATUS_CLEANED, percent);
	}

	@Override
	protected void onPostExecute(CleanStatus status) {
		if (listener != null)
			listener.onStatusChanged(status);
	}
}
