/*
 * Handles push SDK callbacks. onTextMessage unpacks a pass-through message and shows a
 * notification only when PushShareDataUtil allows one now and every filter value equals its saved
 * value. onRegisterResult saves the account, token and access ID through PushShareDataUtil when
 * registration succeeds. ShowNotify builds a notification that launches the app with the packed
 * message as an extra, under a random ID. The tag callbacks only log, and the other callbacks do
 * nothing.
 */
package com.galrodex.xgame;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 推送广播接收类
 */
public class PushReceiver extends XGPushBaseReceiver
{
	public static final String LogTag = "Unity";
	
	// 收到的消息是透传类型消息 回调这个方法
	@Override
	public void onTextMessage(final Context context, XGPushTextMessage message) 
	{
		String text = "OnTextMessage:" + message.getContent();
		Log.d(LogTag, text);
		
		String content = message.getContent();
		PushMsgData pushData = new PushMsgData();
		// Malformed message text is dropped here; UnPack has already logged it.
		if(!pushData.UnPack(content))
			return;
		
		//提取title和内容
		if(PushShareDataUtil.CanNotifyNowTime(context)){
			//过滤内容；
			boolean bFilter = false;
			// Every filter must match; the first mismatch blocks the message, and an empty list
			// always passes. E.g. id "lv" with val "10" against a saved "9" blocks it.
			for(int i=0; i<pushData.mListFilter.size(); i++)
			{
				PushMsgData.PushFilter filter = pushData.mListFilter.get(i);
				
				String filterVal = filter.mFilterValue;
				String checkVal = PushShareDataUtil.GetFilterValue(context, filter.mFilterId);
				if (!filterVal.equals(checkVal)){
					bFilter = true;
					Log.e("Unity", "notify is filter for filterId:" + filter.mFilterId + ", checkVal: " + filter.mFilterValue + ",save val:" + checkVal);
					break;
				}
			}
			
			if(!bFilter){
				ShowNotify(context, pushData);
			}
		}else{
			Log.e("Unity", "activity is running now, no need notify");
		}
	}
	// 通知被展示 回调这个方法
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt)
	{
		
	}
	@Override
	public void onUnregisterResult(Context context, int errorCode)
	{
		
	}
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName)
	{
		//设置的tag值
		Log.e(LogTag, "set tag return, tagName:" + tagName + ", error: " + errorCode);
	}
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName)
	{
		Log.e(LogTag, "delete tag return, tagName:" + tagName + ", error: " + errorCode);
	}
	
	// 通知被点击 回调这个方法
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) 
	{
		
	}
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) 
	{
        // Null arguments end the callback early, so no bind data is saved.
        if (context == null || message == null) {
            return;
        }
        
        Log.e("Unity", "OnRegist result: " + message.toString());
        
        if (errorCode != XGPushBaseReceiver.SUCCESS) 
        {
            Log.e(LogTag, message + "注册失败，错误码：" + errorCode);
        }else{
            //设置成功后保存数据
            String accountId = message.getAccount();
            String token = message.getToken();
            long accessId = message.getAccessId();
            
            // The account string is stored in mChannelId.
            PushBindData bindData = new PushBindData();
            bindData.mAccessId = accessId;
            bindData.mChannelId = accountId;
            bindData.mToken = token;
            
            PushShareDataUtil.SetBindData(context, bindData);
        }
	}
	
	//显示通知栏通知
	protected void ShowNotify(Context context, PushMsgData pushData){
		String title = pushData.mTitle;
		String notifyContent = pushData.mContent;
		//应用图标获取
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		
		ApplicationInfo app = null;
		try {
			// If the app's own package can't be found, no notification is shown.
			app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		//获取点击启动的activity
	    Intent intent = pm.getLaunchIntentForPackage(packageName);
	    String pushJsonData = pushData.Pack();
	    // The launched activity can read the full packed message from this extra.
	    intent.putExtra("com.galrodex.xgame.push.PushData", pushJsonData);
	    
	    //随机推送id
	    int pushID = (int)(Math.random() * 10000) + 1;
        // pushID is both the request code and the notification ID, in the range 1 to 10000.
        // Math.random() * 10000 truncates to 0..9999, then 1 is added. Distinct request codes keep
        // separate PendingIntents with their own extras, while an ID clash replaces the earlier
        // notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, pushID, intent, 0);
       
        Notification.Builder builder = new Notification.Builder(context);
        //setContentTitle设置通知栏标题
        builder.setContentTitle(title);
        builder.setContentText(notifyContent);
        builder.setContentIntent(pendingIntent); //设置通知栏点击意图
        builder.setSmallIcon(app.icon);
        builder.setWhen(System.currentTimeMillis()); 

        Notification notify = builder.build();
        // DEFAULT_ALL applies the default sound, vibration and lights.
        notify.defaults = Notification.DEFAULT_ALL;
        //FLAG_AUTO_CANCEL 点击后自动清除通知
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        //getSystemService获取通知管理器
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //第一个参数通知的唯一标识，第二个参数当前通知对象
        nm.notify(pushID, notify);
                
	}
}
