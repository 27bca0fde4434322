/*
 * Sends signed statistics for a button click or a purchase through an AccountRequest started on
 * its own thread. Both paths take the current user id ("" when none) and the time in whole
 * seconds. They then put the signature of btn + uid + a fixed literal + time into "flag".
 */
package com.bralaro.account;

import com.a.a.b.p;
import com.bralaro.account.net.AccountRequest;
import com.bralaro.account.po.MobUser;
import com.bralaro.net.core.SignUtil;

import org.json.JSONException;

public class StatReporter {
	
	/**
	 * The int becomes its decimal string, so button 3 is sent as "3".
	 */
	public static void reportButtonClick(int btn){
		sendButtonStat(btn + "");
	}
	
	private static void sendButtonStat(String btn){
		MobUser user = AccountManager.getInstance().getCurrentUser();
		String uid = "";
		uid = user == null ? "" : user.getUserid();
		String time = System.currentTimeMillis() / 1000 + "";
		AccountRequest request = AccountRequest.floatButtonRequest();
		request.addParam("btn", btn);
		request.addParam("userid", uid);
        request.addParam("time", time);
        String signText = btn + uid + "<SIGN_SALT>" + time;
        request.addParam("flag", SignUtil.sign(signText));
        request.startAsync();

	}


	/**
	 * If the conversion throws JSONException, nothing is reported.
	 */
	public static void reportPurchaseEvent(int btn, p order){
		try{
			reportPurchase(btn, order.k().toString());
		}catch(JSONException e){

		}
	}

	public static void reportPurchase(int btn, String purchase){
		MobUser user = AccountManager.getInstance().getCurrentUser();
		String uid = "";
		uid = user == null ? "" : user.getUserid();
		String time = System.currentTimeMillis() / 1000 + "";
		AccountRequest request = AccountRequest.floatButtonRequest();
		request.addParam("btn", btn);
		request.addParam("purchase", purchase);
		request.addParam("userid", uid);
		request.addParam("time", time);
		// The purchase string is sent but is not part of the signed text.
		String signText = btn + uid + "<SIGN_SALT>" + time;
		request.addParam("flag", SignUtil.sign(signText));
		request.startAsync();

	}
}
