package com.bralaro.sdks.clean;

/**
 * Result of one clean run: a status code and, for STATUS_CLEANED, the share of memory freed in
 * percent.
 */
public class CleanStatus {
	public static final int STATUS_CLEANED = 0;
	public static final int STATUS_OPTIMAL = 1;
	public static final int STATUS_NO_JUNK = 2;
	public static final int STATUS_RECENTLY_CLEANED = 3;

	private final int status;
	/**
	 * CleanTask sets percent to 0 for every status other than STATUS_CLEANED.
	 */
	private final int percent;

	public CleanStatus(int status, int percent) {
		this.status = status;
		this.percent = percent;
	}

	public int getStatus() {
		return status;
	}

	public int getPercent() {
		return percent;
	}
}
