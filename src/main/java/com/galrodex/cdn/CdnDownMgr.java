/*
 * Keeps an ordered list of files to fetch, each with a target folder, a URL and an expected byte
 * size, and fetches them one at a time through a single shared Downloader. Each file is first
 * written under a "_temp" name and renamed to its final name once the system reports success. A
 * task also counts as finished when a local file of exactly the expected size already exists. Call
 * order is Instance, then OnCreate, then EnqueueDownTask for each file, then StartDonwload. After
 * that, GetDownloadState is polled; each call reports progress and also moves on to the next file
 * when the current one finishes.
 */
package com.galrodex.cdn;

import android.app.DownloadManager;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 初始化，提供StartDonwload() StopDownload() GetDownloadState() 三个工具接口
public class CdnDownMgr {

	private static CdnDownMgr s_instance = null;

	private Context mContext;

	private Downloader mDownloader;

	/**
	 * Tasks are downloaded in the order they were enqueued, and each one caches its own isDone
	 * flag.
	 */
	private List<CdnDownTaskData> mTaskList = new ArrayList<CdnDownTaskData>();

    /**
     * Kept so that tasks started later from GetDownloadState use the same notification title.
     */
    private String mTitle = null;

	public static CdnDownMgr Instance()
	{
		if(s_instance == null)
			s_instance = new CdnDownMgr();

		return s_instance;
	}

	public void OnCreate(Context ctx)
	{
		mContext = ctx.getApplicationContext();

		// Downloader stores the active download id and URL in preferences under this key, so a
		// download started in an earlier run can still be found.
		mDownloader = new Downloader(ctx, "com.dod.cdn.down");
	}

	//记录待下载的文件列表，传入下载目标路径{destDir}、网络url路径{urlPath}和文件大小{fileSize}
	public void EnqueueDownTask(String destDir, String urlPath, int fileSize)
	{
		// Duplicates are not checked; the same URL enqueued twice gives two tasks, and both add to
		// the total size.
		mTaskList.add(new CdnDownTaskData(destDir, urlPath, fileSize));
	}

	//开始下载，传入通知栏展示的{title}，从待下载文件列表中启动第一个未完成的任务
	public void StartDonwload(String title)
	{
        mTitle = title;

		CheckNextDownTask();
	}

	private void CheckNextDownTask()
	{
		// Walks the tasks in order and skips finished ones; only the first unfinished task is
		// started. The break means at most one download runs at a time, and nothing starts once
		// all tasks are done.
		for(int i = 0 ; i < mTaskList.size() ; i++)
		{
			CdnDownTaskData taskData = mTaskList.get(i);
			if(CheckTaskDone(taskData))
            {
                continue;
            }

            // This is true only when the stored URL matches and the status is running, paused or
            // pending. Otherwise StartDownload replaces any stored download.
            if(!mDownloader.IsDownloading(taskData.urlPath))
            {
                mDownloader.StartDownload(mTitle, taskData.urlPath, taskData.destDir);
            }
            break;
		}
	}

	//停止下载
	public void StopDownload()
	{
		// Only a stored download that is still in progress is removed; a failed one stays
		// recorded.
		if(mDownloader.IsDownloading())
        {
            mDownloader.StopDownload();
        }
	}

	//查询下载状态，返回状态、总大小和已下载大小
	public DownloadStateData GetDownloadState()
    {
        int totalTaskSize = 0;
        int downloadedSize = 0;
        DownloadStateData totalState = new DownloadStateData();

        //计算当前所有下载总容量
        for(int i = 0 ; i < mTaskList.size() ; i++)
        {
            CdnDownTaskData taskData = mTaskList.get(i);
            totalTaskSize += taskData.fileSize;
        }

        // 查看下载状态 【下载到哪一步】
        totalState.status = DownloadManager.STATUS_SUCCESSFUL;
        // Status starts as successful, so an empty list, or one with every task done, reports
        // success.
        for(int i = 0 ; i < mTaskList.size() ; i++)
        {
            CdnDownTaskData taskData = mTaskList.get(i);
            // Example: tasks of 100, 200 and 300 bytes, with the first done and the second at 50
            // bytes, give totalSize 600 and downloadedSize 150.
            if(taskData.isDone)
            {
                downloadedSize +=  taskData.fileSize;
                continue;
            }
            //获取当前正在下载的部分
            DownloadStateData currState = mDownloader.GetCurrDownlStateData(taskData.urlPath);
            // No stored id for this url or an unreadable row is reported as failed with reason -1.
            if(currState == null)
            {
                totalState.status = DownloadManager.STATUS_FAILED;
                totalState.reason = -1;
            }
            else
            {
                // Status and reason come from the first unfinished task only; the break below
                // stops later tasks from being queried.
                totalState.status = currState.status;
                totalState.reason = currState.reason;
                downloadedSize += currState.downloadedSize;

                //如果文件已经下载完成，标记为下载完成，
                if(totalState.status == DownloadManager.STATUS_SUCCESSFUL)
                {
                    // On success, the temp file is renamed and the task marked done. The next task
                    // is started, and the recursive call recomputes everything with that task as
                    // the active one.
                    MoveTempFileToLastFile(taskData);

                    taskData.isDone = true;
                    // 检测下一个待下载的文件
                    CheckNextDownTask();
                    totalState = GetDownloadState();
                    return totalState;
                }
            }
            break;
        }

        // Totals are set here only on the non-recursive path; the recursive call returns its own
        // totals.
        totalState.totalSize = totalTaskSize;
        totalState.downloadedSize = downloadedSize;

        return totalState;
    }

    /**
     * Renames <external files dir>/<destDir>/<name>_temp to .../<name>. For example, with destDir
     * "cdn" and URL ".../a.bin", "cdn/a.bin_temp" becomes "cdn/a.bin". If the temp file is already
     * gone, nothing happens.
     */
    private void MoveTempFileToLastFile(CdnDownTaskData taskData)
    {
        String lastFileName = CdnDownUtil.GetUrlFileName(taskData.urlPath);
        String tempFileName = CdnDownUtil.GetUrlDownloadTempFileName(lastFileName);
        String tempFileFullPath = CdnDownUtil.GetCdnDownFullFilePath(mContext, taskData.destDir + "/" + tempFileName);
        String lastFileFullPath = CdnDownUtil.GetCdnDownFullFilePath(mContext, taskData.destDir + "/" + lastFileName);
        if(lastFileFullPath == null)
            return;
        File lastFile = new File(lastFileFullPath);
        File tempFile = new File(tempFileFullPath);
        if(tempFile.exists())
        {
            if(lastFile.exists())
            {
                lastFile.delete();
            }
            tempFile.renameTo(new File(lastFileFullPath));
            lastFile = new File(lastFileFullPath);
            Log.e("Unity", "Java move temp file to lastFile:" + tempFileFullPath + "->" + lastFileFullPath);
        }
    }

    /**
     * A task is done when the file exists with exactly the expected length. A download that the
     * system reports successful for this URL is first moved into place and its stored record
     * cleared. A file of the wrong size leaves the task undone, so it is downloaded again.
     */
    private boolean CheckTaskDone(CdnDownTaskData taskData)
    {
        if(taskData.isDone)
            return true;

        boolean isDone = false;
        int currUrlDownStatus = mDownloader.GetCurrDownloadStatus(taskData.urlPath);
        // GetCurrDownloadStatus returns 0 when the stored URL differs, so this branch applies only
        // to this task's own download.
        if(DownloadManager.STATUS_SUCCESSFUL == currUrlDownStatus)
        {
            //如果Android系统下载有效文件并且完成了和关闭了下载服务，辨别是否为当前url
            MoveTempFileToLastFile(taskData);
            mDownloader.StopDownload();
        }

        //判断文件是否已下载，仅辨别本地文件和size信息作为判断标准
        String lastFileName = CdnDownUtil.GetUrlFileName(taskData.urlPath);
        String lastFileFullPath = CdnDownUtil.GetCdnDownFullFilePath(mContext, taskData.destDir + "/" + lastFileName);
        if(lastFileFullPath == null)
            return isDone;
        File lastFile = new File(lastFileFullPath);
        if(lastFile.exists() && lastFile.isFile())
        {
            isDone = lastFile.length() == taskData.fileSize;
            taskData.isDone = isDone;
            isDone = taskData.isDone;
        }
        return isDone;
    }
}
