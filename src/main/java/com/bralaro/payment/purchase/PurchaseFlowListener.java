/*
 * Takes the outcome of a Google Play purchase flow for GooglePayManager and routes it either to
 * consumePurchase or to the game's listener as a failure.
 */
package com.bralaro.payment.purchase;

import com.a.a.b.k;
import com.a.a.b.n;
import com.a.a.b.p;
import com.bralaro.payment.PaymentCallbackHolder;

class PurchaseFlowListener implements k
{
	final GooglePayManager manager;

	PurchaseFlowListener(GooglePayManager googlePayManager)
	{
		manager = googlePayManager;
	}

	@Override
	public void a(n result, p purchase)
	{
		// A paid purchase is consumed; the consume result reports success or failure.
		if (manager.billingHelper != null)
		{
			// With no billingHelper the outcome is dropped; when result.b() is false or no
			// purchase came back, paymentFailed gets result.a() as its code.
			if (result.b() && purchase != null)
			{
				manager.consumePurchase(purchase);
			}
			else if (PaymentCallbackHolder.getInstance().getCallback() != null)
			{
				PaymentCallbackHolder.getInstance().getCallback()
						.paymentFailed(result.a());
			}
		}
	}

}
