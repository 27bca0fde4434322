package com.galrodex.cdn;

/**
 * State of one download as Unity reads it: status is a DownloadManager STATUS_* value
 * (0 when the download is not ours), reason is COLUMN_REASON or -1 when there is no download.
 */
public class DownloadStateData {
	public int status = 0;
	public int reason = 0;
	/**
	 * Both sizes start at 0 and are ints, capped at 2147483647.
	 */
	public int totalSize = 0;
	public int downloadedSize = 0;
	public String localFilePath = null;
}
