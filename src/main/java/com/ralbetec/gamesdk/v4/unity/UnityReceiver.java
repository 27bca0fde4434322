/*
 * Callback object that the SDK receives from UnityHandler.Init and uses to report back to Unity.
 * Each event becomes a UnitySendMessage call carrying either an empty string, a plain message or a
 * JSON string built by concatenation. Login success also logs a Facebook event and, if
 * ConfigureAppFlyer has run, sets the AppsFlyer user id. Payment success also logs a Facebook
 * purchase. getPaymentState returns the value that Unity stored through
 * UnityHandler.SendStateToWrapper.
 */
package com.ralbetec.gamesdk.v4.unity;

import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.ralbetec.gamesdk.v4.callback.RalbetecGameSDKCallback;
import com.ralbetec.gamesdk.v4.model.RalbetecPaymentResult;
import com.ralbetec.gamesdk.v4.model.RalbetecUserLoginResult;
import com.appsflyer.AppsFlyerLib;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Forwards SDK callbacks to the Unity GameObject named by UnityRalbetecSDKReceiver; that object must
 * carry methods with the exact message names used below.
 */
public class UnityReceiver extends RalbetecGameSDKCallback {
	private static final String UnityRalbetecSDKReceiver = "RalbetecSDKReceiver";
	
	
	public void onCloseLoginView() {
		// Messages that carry no data still send an empty string as the payload.
		UnityPlayer.UnitySendMessage(UnityRalbetecSDKReceiver, "OnCloseLoginView", "");
		Log.d("Unity", "Close Login View ");
		
	}

	/**
	 * The messages argument is not used; the result is null until Unity has called
	 * SendStateToWrapper.
	 */
	public String getPaymentState(String messages)
	{
		String paymentState = UnityHandler.getInstance().GetPaymentState(); 
		Log.d("Android-UnityReceiver","PaymentState:"+paymentState);
		return paymentState;
	}

	public void onPaymentError(String errorMsg) {
		UnityPlayer.UnitySendMessage(UnityRalbetecSDKReceiver, "OnPaymentError", errorMsg);
		Log.d("Unity", "Payment Error");
	}

	public void onUserLoginError(String errorMsg) {
		UnityPlayer.UnitySendMessage(UnityRalbetecSDKReceiver, "OnLoginError", errorMsg);
		Log.d("Unity", "Login Error");
	}

	public void onUserLoginSuccess(RalbetecUserLoginResult result) {
		// Every field is written as a quoted JSON string, so a null field becomes the text "null"
		// inside quotes.
		String res = RalbetecSessionToJson(result);
		UnityPlayer.UnitySendMessage(UnityRalbetecSDKReceiver, "OnLoginSuccess", res);
		Log.d("Unity", "Login Success");
	
		// This runs after Unity has been sent the message, so an exception here cannot stop the
		// game from seeing the login.
		AppEventsLogger.newLogger(UnityPlayer.currentActivity).logEvent("ralbetec_mobile_complete_login");
		if(UnityHandler.isUsingAppsFlyer)
			AppsFlyerLib.setAppUserId(result.userId);
	}

	public void onUserLogout(String msg) {
		UnityPlayer.UnitySendMessage(UnityRalbetecSDKReceiver, "OnLogoutSuccess", msg);
		Log.d("Unity", "LogoutSuccess");
	}

	public void onPaymentSuccess(RalbetecPaymentResult result,String productCode) {
		String res = TransactionResultToJson(result, productCode);
		UnityPlayer.UnitySendMessage(UnityRalbetecSDKReceiver, "OnPaymentSuccess", res);
		
		AppEventsLogger logger = AppEventsLogger.newLogger(UnityPlayer.currentActivity);	
		Bundle parameters = new Bundle();
		parameters.putString("fb_content_type",result.type);
		parameters.putString("fb_content_id",productCode);
		// Currency.getInstance accepts only ISO 4217 codes and throws IllegalArgumentException for
		// any other value, after Unity has already received OnPaymentSuccess.
		logger.logPurchase(BigDecimal.valueOf(result.amount),Currency.getInstance(result.currency),parameters);
	}
	
	/**
	 * A package selection sends no message to Unity.
	 */
	public void onPackageSelected(String packageId) {
	}

	public void onClosePaymentView() {
		UnityPlayer.UnitySendMessage(UnityRalbetecSDKReceiver, "OnClosePaymentView", "");
	}

	@Override
	public void onOpenPaymentView() {
		// The base class's handling runs before Unity is told.
		super.onOpenPaymentView();
		UnityPlayer.UnitySendMessage(UnityRalbetecSDKReceiver, "OnOpenPaymentView", "");
	}
	
	
	private String RalbetecSessionToJson(RalbetecUserLoginResult result)
	{
		String res ="{";
        res += "\"accessToken\":\"" + result.accessToken + "\",";
        res += "\"email\":\"" + result.email + "\",";
        res += "\"expireDate\":\"" + result.expireDate+ "\",";
        res += "\"refreshToken\":\"" + result.refreshToken + "\",";
        res += "\"userId\":\"" + result.userId + "\",";
        res += "\"username\":\"" + result.username + "\"";
        res += "}";
		return res;
	}
	
	/**
	 * errorCode is left unquoted, so it is a JSON number, while amount is quoted; amount 10 with
	 * errorCode 0 gives "amount":"10","errorCode":0.
	 */
	String TransactionResultToJson(RalbetecPaymentResult transactionResult,String packageID)
	{
		String res ="{";
        res += "\"packageID\":\"" + packageID + "\",";
        res += "\"amount\":\"" + transactionResult.amount + "\",";
        res += "\"currency\":\"" + transactionResult.currency + "\",";
        res += "\"errorCode\":" + transactionResult.errorCode + ",";
        res += "\"errorMessage\":\"" + transactionResult.errorMessage + "\",";
        res += "\"state\":\"" + transactionResult.state + "\",";
        res += "\"target\":\"" + transactionResult.target + "\",";
        res += "\"time\":\"" + transactionResult.time + "\",";
        res += "\"transactionId\":\"" + transactionResult.transactionId + "\",";
        res += "\"type\":\"" + transactionResult.type + "\"";
        res += "}";
		return res;
	}

}
