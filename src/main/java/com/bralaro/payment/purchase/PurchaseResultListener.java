/*
 * Handles the outcome of consuming one purchase. On success it drops the purchase from prefs, adds
 * the token and h() and b() values to the matching saved order, stores that order on
 * PaymentCallbackHolder and reports paymentSuccess. On failure it reports paymentFailed with
 * result.a().
 */
package com.bralaro.payment.purchase;

import com.a.a.b.i;
import com.a.a.b.n;
import com.a.a.b.p;
import com.bralaro.account.StatReporter;
import com.bralaro.define.AvatarStore;
import com.bralaro.define.GPOrder;
import com.bralaro.payment.PaymentCallbackHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PurchaseResultListener implements i
{

	final GooglePayManager manager;

	PurchaseResultListener(GooglePayManager googlePayManager)
	{
		manager = googlePayManager;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void a(p purchase, n result)
	{
		if (manager.billingHelper != null)
		{
			// The event is reported for every result, before success is checked.
			StatReporter.reportPurchaseEvent(1002, purchase);
			if (result.b())
			{
				manager.removePurchase(purchase);
				String orderId = purchase.g();
				JSONArray orders = AvatarStore.getOrders(manager.activity);
				// Orders are scanned in stored order, and the first whose id equals g() ignoring
				// case is used; if none matches, no callback fires.
				for (int i = 0; i < orders.length(); i++)
				{
					try
					{
						JSONObject orderJson = (JSONObject) orders.get(i);
						GPOrder order = new GPOrder(orderJson);
						if (order.getOrderId().equalsIgnoreCase(orderId))
						{

							order.setPayToken(purchase.h());
							order.setGoogleOrderId(purchase.b());
							AvatarStore.saveOrder(order.toJSON(),
									manager.activity);
							// The order is kept on the holder whether or not a callback is
							// registered.
							PaymentCallbackHolder.getInstance().setOrder(order);
							if (PaymentCallbackHolder.getInstance()
									.getCallback() != null)
							{
								PaymentCallbackHolder.getInstance()
										.getCallback().paymentSuccess(order);
							}
							return;
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

			}
			else
			{
				if (PaymentCallbackHolder.getInstance().getCallback() != null)
				{
					PaymentCallbackHolder.getInstance().getCallback()
							.paymentFailed(result.a());
				}
			}
		}

	}

}
