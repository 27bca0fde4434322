/*
 * Reacts to the end of billing setup: a failure goes to the registered callback, while a success
 * marks the manager ready and starts the inventory query handled by InventoryQueryListener.
 */
package com.bralaro.payment.purchase;

import com.a.a.b.l;
import com.a.a.b.n;
import com.bralaro.payment.PaymentCallbackHolder;

class SetupFinishedListener implements l
{

	final private GooglePayManager manager;

	SetupFinishedListener(GooglePayManager gpm)
	{
		manager = gpm;
	}

	@Override
	public void a(n result)
	{
		if (!result.b())
		{
			if (PaymentCallbackHolder.getInstance().getCallback() != null)
			{
				PaymentCallbackHolder.getInstance().getCallback()
						.setupHelperFailed();
			}
			return;
		}
		else
		{
			// If billingHelper is null, a successful result leaves setupDone false and queries
			// nothing.
			if (manager.billingHelper != null)
			{
				manager.setupDone = true;
				manager.billingHelper.a(manager.inventoryListener);
			}
		}
	}
}
