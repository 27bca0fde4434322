/*
 * Handles the inventory query that follows a successful setup by consuming everything the
 * inventory lists as owned, together with purchases still recorded in prefs.
 */
package com.bralaro.payment.purchase;

import com.a.a.b.m;
import com.a.a.b.n;
import com.a.a.b.o;
import com.a.a.b.p;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
		if (manager.billingHelper != null)
		{
			// A null result, or one where c() is true, ends the callback without consuming
			// anything.
			if (result == null || result.c())
			{
				return;
			}
			// The list returned by inventory.a() is extended in place rather than copied.
			List availableToConsumePurchases = inventory.a();
			// Purchases saved in prefs are added to the inventory list, once per purchase token.
			Set tokens = new HashSet();
			for (Object owned : availableToConsumePurchases)
				tokens.add(((p) owned).h());
			for (Object saved : manager.getSavedPurchases())
				if (tokens.add(((p) saved).h()))
					availableToConsumePurchases.add(saved);
			// Example: two owned purchases plus one saved purchase whose token matches one of them
			// give a list of two.
			if (availableToConsumePurchases.size() > 0)
			{
				manager.consumePurchases(availableToConsumePurchases);
			}
		}
	}

}
