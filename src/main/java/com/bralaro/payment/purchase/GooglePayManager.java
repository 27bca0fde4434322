/*
 * Runs Google Play in-app billing through one process-wide manager and a helper object whose work
 * is reported back through listener classes that read this class's package-visible fields. Setup
 * ends in SetupFinishedListener, which marks the manager ready and starts an inventory query.
 * requestPurchase asks the server for an order id, and OrderRequestCallback then launches the
 * purchase flow with request code 1234, whose result must be passed in through
 * handleActivityResult. Purchases are written to a SharedPreferences JSON object before a single
 * consume, dropped from it after a successful one, and merged into the list consumed after the
 * next inventory query.
 */
package com.bralaro.payment.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.a.a.b.i;
import com.a.a.b.k;
import com.a.a.b.m;
import com.a.a.b.p;
import com.bralaro.account.StatReporter;
import com.bralaro.util.Logger;
import com.bralaro.define.DeviceInfo;
import com.bralaro.define.PaymentParam;
import com.bralaro.payment.OrderRequest;
import com.bralaro.payment.PaymentCallbackHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager
{

	/**
	 * Replaced on every startSetup; each listener checks it for null before acting.
	 */
	com.a.a.b.b billingHelper;
	Activity activity;
	/**
	 * Set only by SetupFinishedListener on success and never reset here, so it stays true across
	 * later startSetup calls.
	 */
	boolean setupDone;
	m inventoryListener;
	private static GooglePayManager instance;
	k purchaseFlowListener;
	i purchaseResultListener;
	/**
	 * A null or empty list makes every getInstanceWithSkus call rerun setup.
	 */
	private List skus;

	public static synchronized GooglePayManager getExistingInstance()
	{
		return instance;
	}

	/**
	 * On first creation the constructor has already stored this Activity, so the identity check
	 * fails and no setup starts here, leaving billingHelper null until startSetup runs. Later
	 * calls restart setup only when a different Activity is passed.
	 */
	public static synchronized GooglePayManager getInstance(Activity activity)
	{
		if (instance == null)
		{
			DeviceInfo.getInstance(activity);
			instance = new GooglePayManager(activity);
		}
		if (instance.activity != activity)
		{
			instance.activity = activity;
			instance.startSetup(true);
		}
		return instance;
	}

	/**
	 * Unlike getInstance, the first call always runs setup, because skus is still null at that
	 * point.
	 */
	public static synchronized GooglePayManager getInstanceWithSkus(
			Activity activity, List skus)
	{
		if (instance == null)
		{
			DeviceInfo.getInstance(activity);
			instance = new GooglePayManager(activity);
		}
		if (instance.activity != activity || instance.skus ==null || instance.skus.size()==0)
		{
			instance.activity = activity;
			instance.skus = skus;
			instance.startSetup(true);
		}
		return instance;
	}

	private GooglePayManager(Activity activity)
	{
		inventoryListener = new InventoryQueryListener(this);
		purchaseFlowListener = new PurchaseFlowListener(this);
		purchaseResultListener = new PurchaseResultListener(this);
		this.activity = activity;
	}

	public boolean isSetupDone()
	{
		return setupDone;
	}

	/**
	 * The old helper gets a() before it is replaced, and the new helper receives the cache flag
	 * and then a SetupFinishedListener, through which the setup result arrives.
	 */
	public void startSetup(boolean useCache)
	{
		if (billingHelper != null)
		{
			billingHelper.a();
		}
		billingHelper = new com.a.a.b.b(activity);
		billingHelper.a(useCache);
		billingHelper.a(new SetupFinishedListener(this));
	}

	/**
	 * The purchase is saved to prefs before the consume call, so it stays recorded even when
	 * billingHelper is null and nothing is consumed.
	 */
	@SuppressWarnings("rawtypes")
	public void consumePurchase(p purchase)
	{
		StatReporter.reportPurchaseEvent(1001, purchase);
		savePurchase(purchase);
		if (billingHelper != null)
		{
			billingHelper.a(purchase, purchaseResultListener);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void consumePurchases(List list)
	{
		if (billingHelper != null)
		{
			billingHelper.a(list, new ConsumeListener(this));
		}
	}

	public void savePurchase(p purchase)
	{
		savePurchaseToPrefs(activity, purchase);
	}

	public void removePurchase(p purchase)
	{
		removePurchaseFromPrefs(activity, purchase);
	}

	public List getSavedPurchases()
	{
		return loadSavedPurchases(activity);
	}

	/**
	 * Until setup has succeeded, the request is refused and only a registered callback hears
	 * setupHelperFailed.
	 */
	public void requestPurchase(PaymentParam param)
	{
		if (isSetupDone())
		{
			OrderRequest orderRequest = new OrderRequest(activity);
			orderRequest.setDeviceInfo(DeviceInfo.getInstance(activity));
			orderRequest.addOrderParams(param.getServerId(),
					param.getRoleId(),
					param.getAccount(),
					param.getExtra());
			Logger.log("request orderId begin...");
			orderRequest.requestOrderId(new OrderRequestCallback(this, param));
		}
		else
		{
			if (PaymentCallbackHolder.getInstance().getCallback() != null)
			{
				PaymentCallbackHolder.getInstance().getCallback()
						.setupHelperFailed();
			}
		}
	}

	/**
	 * Every saved purchase lives in one JSON object under iab_purchase, keyed by g() with k() as
	 * the value. An existing key is left unchanged, so saving the same purchase twice writes once,
	 * and a corrupt stored string makes the save do nothing.
	 */
	@SuppressWarnings("rawtypes")
	public static void savePurchaseToPrefs(Context context, p purchase)
	{
		SharedPreferences sp = context.getSharedPreferences("BralaRoIAPData",
				Context.MODE_PRIVATE);
		String information = sp.getString("iab_purchase", null);
		JSONObject json = null;
		try
		{
			if (information == null)
			{
				json = new JSONObject();
			}
			else
			{
				json = new JSONObject(information);
			}
			if (!json.has(purchase.g()))
			{
				json.put(purchase.g(), purchase.k());
				sp.edit().putString("iab_purchase", json.toString()).commit();
			}
		}
		catch (JSONException e)
		{

		}
	}

	/**
	 * A missing stored string, an absent key or unparsable JSON leaves prefs untouched.
	 */
	@SuppressWarnings("rawtypes")
	public static void removePurchaseFromPrefs(Context context, p purchase)
	{
		SharedPreferences sp = context.getSharedPreferences("BralaRoIAPData",
				Context.MODE_PRIVATE);
		String information = sp.getString("iab_purchase", null);
		JSONObject json = null;
		if (information != null)
		{
			try
			{
				json = new JSONObject(information);
				if (json.has(purchase.g()))
				{
					json.remove(purchase.g());
					sp.edit()
							.putString("iab_purchase", json.toString())
							.commit();
				}
			}
			catch (JSONException e)
			{
			}
		}
	}

	/**
	 * A missing key gives an empty list. Any Exception or Error while rebuilding entries ends the
	 * loop and returns the entries parsed so far.
	 */
	public static List loadSavedPurchases(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("BralaRoIAPData",
				Context.MODE_PRIVATE);
		String information = sp.getString("iab_purchase", null);
		List purchases = new ArrayList();
		if (information != null)
		{
			JSONObject json;
			try
			{
				json = new JSONObject(information);
				Iterator it = json.keys();
				while (it.hasNext())
				{
					String key = it.next().toString();
					purchases.add(new p()
							.a(json.getJSONObject(key)));
				}
			}
			catch (Exception e)
			{

			}
			catch (Error e)
			{

			}
		}
		return purchases;
	}

	/**
	 * Returns false for any other request code or when there is no helper, and otherwise returns
	 * whatever the helper returns.
	 */
	public boolean handleActivityResult(int requestCode, int responseCode,
			Intent data)
	{
		// 1234 is the request code the purchase flow is launched with
		if (requestCode == 1234)
		{
			if (billingHelper != null)
			{
				return billingHelper.a(requestCode, responseCode,
						data);
			}
		}
		return false;
	}

}
