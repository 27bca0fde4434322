/*
 * Entry point for push: Init registers with the push service and keeps the application context,
 * which the filter and bind-data calls then hand to the shared-preferences store. Init must run
 * first, because mContext stays null until it does.
 */
package com.galrodex.xgame;

import android.app.Activity;
import android.content.Context;

import com.tencent.android.tpush.XGPushManager;

/**
 * XG推送，Unity通过DodLib.GetPushLib()调用
 */
public class PushLib
{
	Context mContext;

	public boolean Init(Activity activity, String appTitle)
	{
		mContext = activity.getApplicationContext();
		//注册结果在PushReceiver.onRegisterResult中返回
		XGPushManager.registerPush(mContext);
		return true;
	}

	//设置过滤条件的本地值，推送的filter值与之相同才显示通知
	public void SetFilterValue(String filterId, String value)
	{
		PushShareDataUtil.SetFilterValue(mContext, filterId, value);
	}

	//注册成功后保存的数据
	public PushBindData GetBindData()
	{
		return PushShareDataUtil.GetBindData(mContext);
	}
}
