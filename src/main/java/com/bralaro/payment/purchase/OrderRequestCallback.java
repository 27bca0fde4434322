/*
 * Receives the server's order id for one purchase request, records a local GPOrder for it, and
 * starts the billing purchase flow tagged with that id.
 */
package com.bralaro.payment.purchase;

import com.bralaro.util.Logger;
import com.bralaro.define.AvatarStore;
import com.bralaro.define.GPOrder;
import com.bralaro.define.PaymentParam;
import com.bralaro.payment.OrderIdCallback;
import com.bralaro.payment.PaymentCallbackHolder;

class OrderRequestCallback implements OrderIdCallback
{
	final GooglePayManager manager;
	private final PaymentParam paymentParam;

	OrderRequestCallback(GooglePayManager manager, PaymentParam param)
	{
		this.manager = manager;
		paymentParam = param;
	}

	@Override
	public void onResult(String orderId)
	{

		Logger.log("request orderId success : " + orderId);
		// A null order id ends the request without notifying any callback.
		if (orderId != null)
		{
			try
			{
				// The order is stored before the flow starts, so PurchaseResultListener can later
				// find it by comparing its order id with the purchase's g().
				GPOrder order = new GPOrder();
				order.setOrderId(orderId);
				order.setAccount(paymentParam.getAccount());
				order.setAmount("" + paymentParam.getAmount());
				order.setRoleId(paymentParam.getRoleId());
				order.setServerId(paymentParam.getServerId());
				order.setSku(paymentParam.getSku());
				AvatarStore.saveOrder(order.toJSON(), manager.activity);

				// Without a helper, the saved order remains but paymentStart is not sent and no
				// flow starts.
				if (manager.billingHelper != null)
				{
					if (PaymentCallbackHolder.getInstance().getCallback() != null)
					{
						PaymentCallbackHolder.getInstance().getCallback()
								.paymentStart(paymentParam.getSku());
					}
					// Request code 1234 must match the code GooglePayManager.handleActivityResult
					// checks, or the purchase result is never handed to the helper.
					manager.billingHelper.a(manager.activity, paymentParam
							.getSku(), 1234, manager.purchaseFlowListener,
							orderId);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

}
