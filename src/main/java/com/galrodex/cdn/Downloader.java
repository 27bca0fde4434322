/*
 * Wraps the Android DownloadManager for one download at a time. The download's id and URL are
 * stored in the default SharedPreferences under the key given to the constructor and that key plus
 * "_url". Every status query reads the stored id and looks up its row. The URL-checked variants
 * also return nothing unless the stored URL equals the one asked about. StartDownload clears any
 * earlier download, deletes a stale temp file, enqueues the new request and records it.
 * StopDownload cancels an unfinished download and clears the record.
 */
package com.galrodex.cdn;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

public class Downloader {

	Context mContext;
	String mProgDownIdKey = null;
	String mProgDownUrlKey = null;

	public Downloader(Context ctx, String downId)
	{
		Init(ctx, downId);
	}

	private void Init(Context ctx, String downId)
	{
		mContext = ctx;
		mProgDownIdKey = downId;
		mProgDownUrlKey = mProgDownIdKey + "_url";
	}

	/**
	 * There is no URL check: any stored download that is running, paused or pending counts.
	 */
	public boolean IsDownloading()
	{
		DownloadStateData downState = GetCurrStateData();
		if(downState == null)
			return false;

		return IsDownloadingStatus(downState.status);
	}

	public boolean IsDownloading(String urlPath)
	{
		int downStatus = GetCurrDownloadStatus(urlPath);
		return IsDownloadingStatus(downStatus);
	}

	/*
	* 当前下载的id和url记录在Sharepreference中，url不匹配时返回0
	* */
	public int GetCurrDownloadStatus(String urlPath)
	{
		// 0 matches no DownloadManager status constant, so it means no matching download was
		// found.
		int downStatus = 0;
		DownloadStateData downStateData = GetCurrDownlStateData(urlPath);
		if(downStateData == null)
			return downStatus;

		downStatus = downStateData.status;

		return downStatus;
	}

	/**
	 * Returns null when no id is stored, when the row is missing or unreadable, or when the stored
	 * URL is not urlPath.
	 */
	public DownloadStateData GetCurrDownlStateData(String urlPath)
	{
		long downloadId = GetExistDownId();
		if(downloadId <= 0)
		{
			return null;
		}
		DownloadStateData downStateData = GetDownStateData(downloadId);
		if(downStateData == null)
			return null;

		//辨别是否传入的url仍在下载，因为要确定下载了的文件是需要cnd的这个文件
		String existDownUri = GetExistDownUri();
		if(existDownUri == null || !existDownUri.equals(urlPath))
		{
			String msg = "Exist Url not match request url: " + (existDownUri == null ? "null=>" + urlPath : existDownUri);
			Log.e("Unity", msg);
			return null;
		}

		return downStateData;
	}

	private boolean IsDownloadingStatus(int downStatus)
	{
		return downStatus == DownloadManager.STATUS_RUNNING
		|| downStatus == DownloadManager.STATUS_PAUSED
		|| downStatus == DownloadManager.STATUS_PENDING;
	}

	/**
	 * Stopping first means only one id is ever stored. The method returns true only when the
	 * request was enqueued and recorded.
	 */
	public boolean StartDownload(String title, String urlPath, String destDir)
	{
		// 确保当前下载是关闭状态
		StopDownload();
		// 设置当前下载的文件信息
		boolean ret = false;
		String lastFileName = CdnDownUtil.GetUrlFileName(urlPath);
		String tempFileName = CdnDownUtil.GetUrlDownloadTempFileName(lastFileName);
		String relativeTempFilePath = destDir + "/" + tempFileName;

		// 判断文件是否已下载，获取文件路径下文件，如果存在文件就删除
		String localTempFilePath = CdnDownUtil.GetCdnDownFullFilePath(mContext, relativeTempFilePath);
		// The earlier record has already been cleared by StopDownload, so a false return leaves
		// nothing tracked.
		if(localTempFilePath == null)
		{
			Log.e("galrodex","external storage unavailable, no download: " + urlPath);
			return ret;
		}
        File tempFile = new File(localTempFilePath);
        if(tempFile != null && tempFile.exists())
        {
			tempFile.delete();
			Log.e("galrodex","delete last down file: " + localTempFilePath);
        }
        else
        {
			Log.e("galrodex","file not downloaded, reload all: " + localTempFilePath);
        }

		Uri downUri = Uri.parse(urlPath);
		if(downUri == null)
		{
			Log.e("galrodex","invalid download uri:" + urlPath);
		}
		else
		{
			DownloadManager.Request request = new DownloadManager.Request(downUri);
			request.setVisibleInDownloadsUi(true);
			request.setMimeType("application/vnd.android.package-archive");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			// DownloadManager writes to getExternalFilesDir(destDir)/tempFileName, the same path
			// that CdnDownUtil builds for the temp file.
			request.setDestinationInExternalFilesDir(mContext, destDir, tempFileName);
			request.setTitle(title);

			DownloadManager manager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
			long downloadId = manager.enqueue(request);
			if(downloadId <= 0)
			{
				Log.e("galrodex","DownloadManager enqueue failed: " + urlPath);
			}
			else
			{
				// The id and URL are saved together so later queries can confirm which URL the id
				// belongs to.
				SetDownId(downloadId, urlPath);
				ret = true;
			}
		}

		return ret;
	}

	public void StopDownload()
	{
		// The id comes from preferences rather than a field, so a download from an earlier process
		// can be stopped too.
		long downId = GetExistDownId(); //需要从数据中获取服务id
		if(downId <= 0)
			return;

		DoStopDownload(downId);

		ResetDownId();
	}

	/**
	 * Returns 0 when no key is set or nothing is stored. ResetDownId writes 0, so a cleared record
	 * reads the same as one never set.
	 */
	public long GetExistDownId()
	{
		long existDownId = 0;
		if(mProgDownIdKey == null)
			return existDownId;

		SharedPreferences sharePrefer = PreferenceManager.getDefaultSharedPreferences(mContext);
		if(sharePrefer == null)
		{
			Log.e("galrodex", "getDefaultSharedPreferences failed");
		}
		else
		{
			existDownId = sharePrefer.getLong(mProgDownIdKey, 0);
		}

		return existDownId;
	}

	public String GetExistDownUri()
	{
		String existDownUri = null;
		SharedPreferences sharePrefer = PreferenceManager.getDefaultSharedPreferences(mContext);
		if(sharePrefer == null)
		{
			Log.e("galrodex", "getDefaultSharedPreferences failed");
		}
		else
		{
			// After a reset this is "", which never equals a real URL.
			existDownUri = sharePrefer.getString(mProgDownUrlKey, null);
		}

		return existDownUri;
	}

	public DownloadStateData GetCurrStateData()
	{
		long downloadId = GetExistDownId();
        if(downloadId <= 0) {
            return null;
        }

	    return GetDownStateData(downloadId);
	}

	/**
	 * Reads the single row for downloadId. It returns null for a null cursor, for an empty result
	 * (unknown or removed id), or for any exception such as a missing column. The cursor is always
	 * closed in finally.
	 */
	private DownloadStateData GetDownStateData(long downloadId)
	{
		DownloadManager manager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId); //如果这个downloadId无效，查询结果为空
		Cursor cursor = null;
		try {
			cursor = manager.query(query);
			if(cursor == null)
			{
				Log.e("Unity","Find download service by id failed: " + downloadId);
				return null;
			}

			if(cursor.moveToFirst())
			{
				DownloadStateData ret = new DownloadStateData();
				int downloadedSize = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				int totalSize = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				int reason = 0;
				// A reason is read only for failed or paused downloads; in every other case it
				// stays 0.
				switch (status) {
					case DownloadManager.STATUS_FAILED:
					case DownloadManager.STATUS_PAUSED:
						reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						Uri downUri = manager.getUriForDownloadedFile(downloadId);
						if(downUri == null)
						{
							// A success without a file URI is reported as status 0, which callers
							// treat as neither finished nor downloading.
							status = 0;
						}
						else
						{
							ret.localFilePath = downUri.getPath();
						}
						break;
				}

				ret.downloadedSize = downloadedSize;
				ret.totalSize = totalSize;
				ret.status = status;
				ret.reason = reason;
				return ret;
			}
			else
			{
				Log.e("Unity", "download service by id is empty: " + downloadId);
			}
		}
		catch(Exception ex)
		{
			Log.e("Unity", "GetDownStateData exception:  " + ex.toString() + ", downloadId: " + downloadId);
		}
		finally {
			if(cursor != null)
				cursor.close();
		}

		return null;
	}

	/**
	 * A successful download is left in place, because DownloadManager.remove also deletes the
	 * downloaded file, which still has to be renamed. Any other state is cancelled and removed.
	 */
	private void DoStopDownload(long downId)
	{
		DownloadStateData downState = GetDownStateData(downId);
		if(downState != null && downState.status == DownloadManager.STATUS_SUCCESSFUL)
		{
			Log.e("galrodex","file is downloaded success, remove it continue" + (downState.localFilePath != null ? downState.localFilePath : "null"));
			return;
		}

		DownloadManager manager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.remove(downId);
	}

	private void ResetDownId()
	{
		// Zero and "" are written instead of removing the keys. Both read back as "nothing
		// stored".
		SetDownId(0, "");
	}

	private void SetDownId(long downId, String downUrl)
	{
		if(mProgDownIdKey == null)
		{
			return;
		}

		SharedPreferences sharePrefer = PreferenceManager.getDefaultSharedPreferences(mContext);
		if(sharePrefer == null)
		{
			Log.e("galrodex", "getDefaultSharedPreferences failed");
		}
		else
		{
			SharedPreferences.Editor editor = sharePrefer.edit();
			editor.putLong(mProgDownIdKey, downId);
			editor.putString(mProgDownUrlKey, downUrl);
			// commit writes synchronously, so the next read of the id or URL sees the new values.
			editor.commit();
		}
	}
}
