package com.bralaro.payment.purchase;

import com.a.a.b.m;
import com.a.a.b.n;
import com.a.a.b.o;

import java.util.List;

class InventoryQueryListener implements m
{
	final GooglePayManager manager;

	InventoryQueryListener(GooglePayManager googlePayManager)
	{
		manager = googlePayManager;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void a(n result, o inventory)
	{
		// Ignores callbacks that arrive after the helper is gone; a null or failed result consumes
		// nothing.
		if (manager.billingHelper != null)
		{
			if (result == null || result.c())
			{
				return;
			}
			List availableToConsumePurchases = inventory.a();
			// Purchases saved in prefs are added to the inventory list, so a purchase present in
			// both may be passed to consume twice.
			availableToConsumePurchases
					.addAll(manager.getSavedPurchases());
			if (availableToConsumePurchases.size() > 0)
			{
				manager.consumePurchases(availableToConsumePurchases);
			}
		}
	}

}
