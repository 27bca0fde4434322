/*
 * Native activity hosting the Unity player. onCreate starts the CDN manager and DodLib with the
 * external files directory. Only when DodLib.Init succeeds does it create the full-screen
 * UnityPlayer, hide navigation, initialize PlatformInterface and register the battery receiver.
 * Later callbacks forward to mUnityPlayer when it exists and fall back to default handling when it
 * is null. Most lifecycle, result, intent and back-press events also go to PlatformInterface, and
 * onPause/onResume record the foreground state through PushShareDataUtil. The download methods
 * forward to DodLib.
 */
package com.galrodex.xgame;

import android.annotation.TargetApi;
import android.app.NativeActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galrodex.cdn.CdnDownMgr;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.platform.ThirdPlatform;
import com.unity3d.player.UnityPlayer;
import com.bralaro.wdth.R;

import java.io.File;

public class UnityPlayerNativeActivity extends NativeActivity
{
	protected BroadcastReceiver	mBroadcastReceiver;
	
	protected UnityPlayer mUnityPlayer;

	//galrodex
	protected DodLib		mDodLib = new DodLib();	
	
	/**
	 * Returns null when getExternalFilesDir has no shared storage available.
	 */
	protected String 		GetAbDir()
	{
		File fileDir = getExternalFilesDir(null);
		if (fileDir != null)
		{
			return fileDir.getAbsolutePath();
		}
		
		return null;
	}
	
	public DodLib 			GetDodLib()
	{
		return this.mDodLib;
	}
	
	public boolean 			ManualDownload(String strDown)
	{
		return this.mDodLib.ManualDownload(strDown);
	}
	
	public boolean StartDownloadProg(String strAbPath){
		return this.mDodLib.StartDownloadProg(strAbPath);
	}
	
	public String GetDownloadStateData(String strAbPath){
		return this.mDodLib.GetDownloadStateData(strAbPath);
	}
	
	public boolean InstallApk(String strApkPath)
	{
		return this.mDodLib.InstallApk(strApkPath);
	}

	/**
	 * False when the package lookup fails or the isSDKVersion meta-data key is absent.
	 */
	public boolean isSDKVersion() {
		boolean ret = false;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			ret = ai.metaData.getBoolean("isSDKVersion");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	private void InitBatteryLevelRecv(){
		mBroadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				{
					//获取当前电量
				    int level = intent.getIntExtra("level", -1);
				    //电量的总刻度
				    int scale = intent.getIntExtra("scale", -1);
				    //把它转成百分比
				    int percent = -1;
				    // E.g. level 45 with scale 50 gives 4500 / 50 = 90. Missing extras or a zero
				    // scale leave -1.
				    if(level>=0 && scale>0){
				    	percent = (level*100)/scale;
				    }
				    
				    //设置电池电量
				    mDodLib.SeBatteryLevel(percent);
				}
			}
		};
		
		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so the current level arrives right after registering.
		registerReceiver(mBroadcastReceiver, batteryLevelFilter);
	}
	
	// Setup activity layout
	@Override 
	protected void onCreate (Bundle savedInstanceState)
	{
		// Window features must be requested before content is set, hence before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		String appTitle = getString(R.string.app_name);

		// Runs even when DodLib.Init fails below.
		CdnDownMgr.Instance().OnCreate(this);
		
		//dodjoy初始化
		if(mDodLib.Init(this, GetAbDir(), appTitle)){
			// takeSurface(null) stops NativeActivity from owning the window surface, so the
			// UnityPlayer view can render into it.
			getWindow().takeSurface(null);
			getWindow().setFormat(PixelFormat.RGBX_8888);

			mUnityPlayer = new UnityPlayer(this);
			// Full screen unless the player's hide_status_bar setting is false.
			if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
				getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
			                           WindowManager.LayoutParams.FLAG_FULLSCREEN);

			//隐藏虚拟键
			HideNaviBar();
			setContentView(mUnityPlayer);
			mUnityPlayer.requestFocus();

			//集成ndk平台接口
			PlatformInterface.init(this, new ThirdPlatform());

			//电量接收
			InitBatteryLevelRecv();
		}
	}

	// Quit Unity
	@Override protected void onDestroy () 
	{
		// The receiver exists only when Init succeeded, hence the null check.
		if (mBroadcastReceiver != null) unregisterReceiver(mBroadcastReceiver);
		
		// DodLib.Destroy sets the restart alarm if one was requested, before the player quits.
		mDodLib.Destroy();
		if (mUnityPlayer != null) mUnityPlayer.quit();

		//NDK平台接口
		PlatformInterface.onDestroy();

		super.onDestroy();
	}

	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();
		if (mUnityPlayer != null) mUnityPlayer.pause();
		// Records in PushShareDataUtil that the game has left the foreground; onResume sets it
		// back.
		PushShareDataUtil.SetGameInFront(this, false);
		
		//NDK平台接口
		PlatformInterface.onPause();
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		if (mUnityPlayer != null) mUnityPlayer.resume();
		PushShareDataUtil.SetGameInFront(this, true);
		
		//NDK平台接口
		PlatformInterface.onResume();
	}

	// This ensures the layout will be correct.
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (mUnityPlayer != null) mUnityPlayer.configurationChanged(newConfig);
		
		//NDK平台接口
		PlatformInterface.onConfigurationChanged(newConfig);
	}

	@Override  
	protected void onSaveInstanceState(Bundle outState) {  
	    super.onSaveInstanceState(outState);
	    
		//NDK平台接口
		PlatformInterface.onSaveInstanceState(outState);

	}
	
	@Override  
	protected void onStart() {  
	    super.onStart();
		
		//NDK平台接口
		PlatformInterface.onStart();
	}
	
	@Override  
	protected void onStop() {  
	    super.onStop();
		
		//NDK平台接口
		PlatformInterface.onStop();
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);
	    
		//NDK平台接口
		PlatformInterface.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override  
	public void onBackPressed() {  
	    super.onBackPressed();
	    
		//NDK平台接口
		PlatformInterface.onBackPressed();
	}
	
	@Override  
	protected void onNewIntent(Intent intent) {  
	    super.onNewIntent(intent);
	    
		//NDK平台接口
		PlatformInterface.onNewIntent(intent);
	}
	
	@Override  
	protected void onRestart() {  
	    super.onRestart();
	    
		//NDK平台接口
		PlatformInterface.onRestart();
	}

	// This ensures the layout will be correct.
	@Override public void onWindowFocusChanged(boolean hasFocus)
    {
		super.onWindowFocusChanged(hasFocus);
		
		//获得焦点的时候隐藏虚拟键
		if(hasFocus && mUnityPlayer != null)
		{
			// Hides the navigation bar again each time the window regains focus.
			HideNaviBar();
		}
		
		if (mUnityPlayer != null) mUnityPlayer.windowFocusChanged(hasFocus);
    }

	// Force event injection by overriding dispatchKeyEvent().
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE key events go straight to the player; other key events go through normal
		// dispatch and reach onKeyDown or onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer != null)
			return mUnityPlayer.injectEvent(event);
		
		return super.dispatchKeyEvent(event);
	}
	
	//隐藏导航栏(Android 4.4版本以上需要由程序员控制隐藏)
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void HideNaviBar(){
		// Below API 19 these flags are never set, so the system bars stay visible.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION); 
		}
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// With a player, its injectEvent result is returned; without one, default key handling
		// applies.
		return mUnityPlayer != null ? mUnityPlayer.injectEvent(event) : super.onKeyUp(keyCode, event);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer != null ? mUnityPlayer.injectEvent(event) : super.onKeyDown(keyCode, event);
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer != null ? mUnityPlayer.injectEvent(event) : super.onTouchEvent(event);
	}
	
	/*API12*/
	@Override public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer != null ? mUnityPlayer.injectEvent(event) : super.onGenericMotionEvent(event);
	}
}
