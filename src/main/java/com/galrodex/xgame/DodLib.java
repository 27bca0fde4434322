/*
 * Bootstraps the game's native side and reads its build settings. Init loads the native libraries,
 * then ReadBaseInfo reads bundled Config.bytes, root.bytes (a copy under the data directory
 * replaces the bundled one) and asset_time.bytes to fill version, channel, crash-report settings
 * and the asset timestamp. Only after that does Init pass the asset directory and timestamp to the
 * native Setup and start the downloader, push and Bugly. Later calls forward download work to
 * DodDownloader and store the user ID and battery level. RestartApp only prepares a PendingIntent,
 * which Destroy then schedules with AlarmManager.
 */
package com.galrodex.xgame;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.StatFs;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class DodLib
{
	/**
	 * Application context stored by Init; ReadProgTimeStamp and RestartApp read it, so both need
	 * Init to have run first.
	 */
	Context 		mContext;
	String 			mAppVer = "";					//构建版本（构建版本.资源版本）
	String 			mChannel = ""; 					//渠道ID
	String 			mAbTimestamp = ""; 				//AB时间戳
	/**
	 * Empty until Init runs; GetStorageFreeSpaceSize returns 0 while it is empty.
	 */
	String 			mDataDir = "";					//数据目录
	String 			mUserID = ""; 					//用户ID

	String			mBuglyID = "";					//动态获取的BuglyID

	/**
	 * Percent written by the activity's battery receiver; 0 before the first broadcast, -1 when
	 * the broadcast lacks level or scale.
	 */
	int				mBatteryLevel = 0;					//电池电量

	boolean			mDisableBugly = false;				//是否禁用Bugly
	/**
	 * The default applies only until ReadBaseInfo overwrites it from the bugly_debug key.
	 */
	boolean 		mBuglyDebug = true;						//Bugly是否debug

	DodDownloader	m_downloader = new DodDownloader();	//下载器

	//推送
	PushLib 		mPushLib = new PushLib();

	//重启数据
	PendingIntent 	mRestartPending = null;

	//初始化部分

	public boolean Init(Activity activity, String abdir, String appTitle)
	{
		// Returns false when the config, root or timestamp files can't be read or parsed; the
		// activity then skips creating the player.
		Log.v("Unity", "-------------------abdir:" + abdir);
		mDataDir = abdir;
		 // Must come before ReadBaseInfo, because ReadProgTimeStamp opens assets through mContext;
		 // with a null context it would leave the timestamp empty and Init would fail.
		 this.mContext = activity.getApplicationContext();
		 //加载下面的库
		 System.loadLibrary("mono");
		 System.loadLibrary("unity");
		 System.loadLibrary("main");
		 System.loadLibrary("xzlib");
		 // Every library loads before Setup below, which is native; a load failure throws
		 // UnsatisfiedLinkError, which Init does not catch.
		 System.loadLibrary("galrodex");
		 
			
		// E.g. an abdir of "/x/files" gives "/x/files/StreamingAssets/ab/", which Setup receives
		// together with the timestamp.
		String strMergedAbDir = abdir + "/StreamingAssets/ab/";

		//读取基本配置信息(appver,channel等)
		if(!ReadBaseInfo(activity, abdir)){
			Log.e("Unity", "ReadBaseInfo failed, dataDir: " + abdir);
			// Downloader, push and Bugly stay uninitialized on this path.
			return false;
		}else{
			//设置目录和版本信息
			Setup(strMergedAbDir, mAbTimestamp);
			m_downloader.Init(activity, appTitle);

			//推送
			if(!mPushLib.Init(activity, appTitle)){
				// A push failure is only logged; Init still returns true.
				Log.e("Unity", "PushLib init failed");
			}

			//Bugly
			if (!mDisableBugly)
			{
				// mDisableBugly comes from ReadBaseInfo, so this check must follow it.
				InitBugly(activity, abdir);
			}

			Log.v("Unity", "init bugly" + abdir);

			return true;
		}
	}

	//获取可用空间大小
	private long GetAvailSpaceSize(String sdPath)
	{
		//获取路径所在文件系统的状态
		StatFs statFs = new StatFs(sdPath);
	    //获取单个数据块的大小(Byte)
	    long blockSize = statFs.getBlockSize();
	    //空闲的数据块的数量
	    long freeBlocks = statFs.getAvailableBlocks();
	    //返回空闲大小
	    return (freeBlocks * blockSize); //单位Byte
	    
	}
	
	/**
	 * Free bytes come from StatFs as available blocks times block size, e.g. 1000 blocks of 4096
	 * bytes give 4,096,000.
	 */
	public long GetStorageFreeSpaceSize()
	{
		long availSpace = 0;
		if(mDataDir!=null && mDataDir.length()>0){
			//获取可用存储空间
			availSpace = GetAvailSpaceSize(mDataDir);
		}else{
			Log.e("Unity", "Java GetStorageFreeSpaceSize dataDir is null");
		}
			
		return availSpace;
	}
	
	/**
	 * Reads the whole stream one byte at a time and decodes it with the platform default charset.
	 * Any read error returns the fixed failure text instead of null, so callers parsing JSON get a
	 * parse exception. The caller closes the stream.
	 */
	private String ReadText(InputStream inputStream)
	{
		String failText = "读写失败";
		try{
			ByteArrayOutputStream arrayOutputStream = null;
			arrayOutputStream =new ByteArrayOutputStream();
			while(true){
				int value=inputStream.read();
				if(value==-1){
					break;
				}
				arrayOutputStream.write(value);
			}
			return arrayOutputStream.toString();
		}catch(Exception e){
			return failText;
		}
	}

	/**
	 * Reads the bundled root.bytes first; a readable copy under dataDir then replaces it. Returns
	 * null when neither can be opened.
	 */
	protected String GetRootText(Context context, String dataDir)
	{
		mDataDir = dataDir;

		String text = null;
		//读取内嵌的root.bytes文件
		try {
			InputStream is = context.getResources().getAssets().open("ab/root.bytes");
			text = ReadText(is);
			is.close();
		}catch(Exception e){
			Log.e("galrodex", "Read app inner root failed:" + e.toString());
		}

		//尝试读取在私有目录的版本信息
		try{
			File fileText = new File(dataDir + "/StreamingAssets/ab/root.bytes");
			FileInputStream inputStream = new FileInputStream(fileText);
			String newtext = ReadText(inputStream);
			inputStream.close();
			// This runs only once the private file has opened, so the bundled text is kept when
			// that file is absent.
			text = newtext;
		}catch (Exception e){
			Log.e("galrodex", "Read asset root failed:" + e.toString());
		}

		return text;
	}

	/**
	 * Every key is read with getString or getInt, which throw when the key is missing, so one
	 * absent key makes the method return false.
	 */
	protected boolean ReadBaseInfo(Context context, String dataDir){
		try {
			InputStream is = context.getResources().getAssets().open("Config.bytes");
			
			String text = ReadText(is);
			is.close();
			//json解析
			JSONObject jsonObj = new JSONObject(text);
			//这个是构建的大版本（如1.0.01）
			String appVer = jsonObj.getString("version");
			//这个是渠道ID
			String channel = jsonObj.getString("channel");
			String bugly_id = jsonObj.getString("bugly_appid");
			// Any nonzero value disables Bugly, and bugly_debug below uses the same rule.
			int disable_bugly = jsonObj.getInt("disable_bugly");
			int bugly_debug = jsonObj.getInt("bugly_debug");

			{
				String rootText = GetRootText(context, dataDir);
				JSONObject rootJson = new JSONObject(rootText);
				String assetver = rootJson.getString("ver");
				//appver
				mAppVer = appVer + "." + assetver;
			}
			mChannel = channel;
			mBuglyID = bugly_id;
			mDisableBugly = (disable_bugly != 0);
			mBuglyDebug = (bugly_debug != 0);

			// Runs after the other fields are set; it resets mAbTimestamp, so a failed read leaves
			// it empty.
			ReadProgTimeStamp();
			
			Log.e("Unity", "read appver: " + mAppVer + ", channel: " + mChannel + ", timestamp: " + mAbTimestamp);
			
			// The timestamp is the raw, untrimmed file text, so any non-empty content passes.
			if(mAbTimestamp!=null && mAbTimestamp.length()>0){
				return true;
			}else{
				Log.e("Unity", "read assets/ab/asset_time.bytes failed");
				return false;
			}
		}catch(Exception e){
			Log.e("xzlib", "read asset failed: " + e.toString());

			Log.e("Unity", "read asset failed: " + e.toString());
			return false;
		}
	}
	
	/**
	 * Clears the timestamp first, so a failed open leaves "" and ReadBaseInfo then reports
	 * failure.
	 */
	protected void ReadProgTimeStamp(){
		mAbTimestamp = "";
		//读取内嵌的文件
		try {
			InputStream is = mContext.getResources().getAssets().open("ab/asset_time.bytes");
			mAbTimestamp = ReadText(is);
			is.close();
		}catch(Exception e){
			Log.e("Unity", "read asset failed: " + e.toString());
		}
	}
	
	/**
	 * Relies on mChannel, mAppVer, mBuglyID and mBuglyDebug from ReadBaseInfo, so it must not run
	 * before it.
	 */
	protected void InitBugly(Context context, String abDir){
		String bugly_id = mBuglyID;
		boolean isDebug = mBuglyDebug;

		Log.e("Unity", "bugly debug mode: " + isDebug + ", bugly appid: " + bugly_id);

		
		final CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		strategy.setAppChannel(mChannel);//设置渠道
		strategy.setAppVersion(mAppVer);
		
		CrashReport.initCrashReport(context, bugly_id, isDebug, strategy);
		Log.i("Unity", "BuglyAppID: " + bugly_id);
	}

	//返回数据目录
	public String GetDataDir(){
		return mDataDir;
	}
	
	//顺带也结束所有downloader的线程
	public void Destroy() {
		// The downloader stops first; the restart alarm is set only if RestartApp stored a
		// PendingIntent.
		m_downloader.Destroy();

		if(mRestartPending!=null){
			//已请求重启，1秒后重新启动程序
			AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			// AlarmManager.RTC uses wall-clock time and does not wake the device; the launch
			// intent fires one second after Destroy.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mRestartPending); //1s
			Log.e("Unity", "Game exist, restart after 1 sec.....");
		}
	}

	//手动下载内容
	public boolean ManualDownload(String strDown)
	{
		return m_downloader.ManualDownload(strDown);
	}
	
	//布置下载任务
	public boolean StartDownloadProg(String strAbPath)
	{
		return m_downloader.StartDownload(strAbPath);
	}
	
	//获取下载进度（返回json）
	public String GetDownloadStateData(String strAbPath){
		return m_downloader.GetDownloadStateData(strAbPath);
	}
	
	//安装apk
	public boolean InstallApk(String strAbPath)
	{
		return m_downloader.InstallApk();
	}
	
	//设置用户id
	public void SetUserID(String userID)
	{
		// The ID is always stored, but it reaches CrashReport only when Bugly is enabled, because
		// InitBugly is skipped otherwise.
		mUserID = userID;
		if (!mDisableBugly)
		{
			SetBuglyUserID(userID);
		}
		
		Log.e("Unity", "-------------------DodLib.SetUserID:" + userID);
	}
	
	//设置bugly的userID
	private void SetBuglyUserID(String userID)
	{
		CrashReport.setUserId(userID);
	}
	
	//设置电量
	public void SeBatteryLevel(int level)
	{
		mBatteryLevel = level;
	}
	
	//获得电量
	public int GetBatteryLevel()
	{
		return mBatteryLevel;
	}

	//==============================================
	//TDAD部分接口，暂时屏蔽
	public void OnTDADTrackingRegister(String accountID)
	{
	}
	
	public void OnTDADTrackingLogin(String accountID)
	{
	}
	
	public void OnTDADTrackingCreateRole(String roleName)
	{
	}
	
	public void OnTDADTrackingPay(String userID, String roleID, String orderID, String roleName, int payValue)
	{
	}
	
	public boolean HaveYunValSDK(){
		return false;
	}
	
	//读取imei，目前返回空
	public String GetImei()
	{
			return "";
	}

	//读取mac，目前返回空
	public String GetMac()
	{
		return "";
	}
	
	//读取aid，目前返回空
	public String GetAid()
	{
		return "";
	}
	
	//获得推送lib
	public PushLib GetPushLib(){
		return mPushLib;
	}
	
	//准备重启信息，在Destroy时通过闹钟重新启动
	public void RestartApp(){
		// Nothing restarts here; the stored PendingIntent takes effect only when Destroy schedules
		// it.
		if(mContext==null){
			Log.e("Unity", "Dodlib restart failed, mContext is null");
		}else{
			PackageManager packageManager = mContext.getPackageManager();
			String packageName = mContext.getPackageName();
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			if(intent==null){
				Log.e("Unity", "Dodlib restart failed, getLaunchIntentForPackage " + packageName + " failed");
			}else{
				//设置重启信息
				mRestartPending = PendingIntent.getActivity(mContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				// FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending intent, so
				// repeated calls keep a single restart request.
				Log.e("Unity", "Restart app now....");
			}
		}
	}
	
	//native函数
	public native int Setup(String location, String progtimestamp);
}
