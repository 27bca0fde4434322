/*
 * Handles the app-update download for Unity. Init must run first, because every other method uses
 * the application context or the Downloader keyed by com.dod.prog.down. StartDownload hands a URL
 * to that Downloader, GetDownloadStateData reports its progress as JSON, and InstallApk opens the
 * finished file with the package installer.
 */
package com.galrodex.xgame;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.galrodex.cdn.DownloadStateData;
import com.galrodex.cdn.Downloader;

import org.json.JSONObject;

/**
 * 程序(apk)更新下载器，下载交给系统DownloadManager，id和url保存在自己的key下
 */
public class DodDownloader
{
	Context		mContext;
	String		mTitle;
	Downloader	mDownloader;

	public void Init(Activity activity, String appTitle)
	{
		// The application context outlives the activity, but starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK, which ManualDownload and InstallApk add.
		mContext = activity.getApplicationContext();
		mTitle = appTitle;
		mDownloader = new Downloader(mContext, "com.dod.prog.down");
	}

	//下载在DownloadManager中进行，进程结束后继续，这里没有要结束的线程
	public void Destroy()
	{
	}

	//手动下载内容：交给浏览器打开
	public boolean ManualDownload(String strDown)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strDown));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.e("Unity", "ManualDownload failed: " + strDown);
			return false;
		}
	}

	//开始下载apk，已经在下载或已下载完成的url不重新下载
	public boolean StartDownload(String strAbPath)
	{
		int status = mDownloader.GetCurrDownloadStatus(strAbPath);
		// A finished or running download for this URL is reported as started, so a repeated call
		// does not queue a second one here.
		if (status == DownloadManager.STATUS_SUCCESSFUL || mDownloader.IsDownloading(strAbPath))
			return true;

		return mDownloader.StartDownload(mTitle, strAbPath, "prog");
	}

	//返回json: status, reason, totalSize, downloadedSize；没有这个url的下载时status为失败，reason为-1
	public String GetDownloadStateData(String strAbPath)
	{
		DownloadStateData state = mDownloader.GetCurrDownlStateData(strAbPath);
		JSONObject json = new JSONObject();
		try {
			// With no download for the URL, the JSON reads status STATUS_FAILED, reason -1 and
			// both sizes 0. If put throws, the fields written so far are still returned.
			json.put("status", state == null ? DownloadManager.STATUS_FAILED : state.status);
			json.put("reason", state == null ? -1 : state.reason);
			json.put("totalSize", state == null ? 0 : state.totalSize);
			json.put("downloadedSize", state == null ? 0 : state.downloadedSize);
		} catch (Exception e) {
			Log.e("Unity", "GetDownloadStateData failed: " + e.toString());
		}
		return json.toString();
	}

	//安装已下载完成的apk
	public boolean InstallApk()
	{
		// Uses the Downloader's current download, not one looked up by URL, and requires it to be
		// STATUS_SUCCESSFUL.
		DownloadStateData state = mDownloader.GetCurrStateData();
		if (state == null || state.status != DownloadManager.STATUS_SUCCESSFUL)
		{
			Log.e("Unity", "InstallApk: no downloaded apk");
			return false;
		}

		DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri apkUri = manager.getUriForDownloadedFile(mDownloader.GetExistDownId());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		// The read grant lets the installer open the DownloadManager content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			mContext.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.e("Unity", "InstallApk: no package installer");
			return false;
		}
	}
}
