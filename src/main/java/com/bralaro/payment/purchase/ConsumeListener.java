package com.bralaro.payment.purchase;

import com.a.a.b.j;
import com.a.a.b.n;
import com.a.a.b.p;

import java.util.List;

class ConsumeListener implements j
{
	final GooglePayManager manager;

	ConsumeListener(GooglePayManager googlePayManager)
	{
		manager = googlePayManager;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void a(List purchases, List results)
	{
		// Each restored purchase takes the same path as a single consume.
		for (int i = 0; i < purchases.size(); i++)
		{
			// purchases and results are parallel lists: results.get(i) is the outcome of
			// purchases.get(i), so both must be the same length.
			manager.purchaseResultListener.a((p) purchases.get(i), (n) results.get(i));
		}
	}

}
