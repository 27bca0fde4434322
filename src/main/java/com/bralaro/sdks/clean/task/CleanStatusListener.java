package com.bralaro.sdks.clean.task;

import com.bralaro.sdks.clean.CleanStatus;

/** Told the result of a clean run, on the UI thread. */
public interface CleanStatusListener {
	/**
	 * Called from onPostExecute, so it is not called for a cancelled task.
	 */
	void onStatusChanged(CleanStatus status);
}
