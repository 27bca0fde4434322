/*
 * Stand-in for Google's in-app billing helper (IabHelper, obfuscated as com.a.a.b.b), which needs
 * the Play Store's billing service. It answers as a billing service where nothing is paid: setup
 * succeeds, the inventory is empty, a purchase flow ends unpaid (user cancelled) and consuming a
 * purchase that is not owned fails. Only a test's own call sets a purchase (setPurchase) or an
 * owned, unconsumed one (addInventory). Answers are posted to the main looper, as the helper does.
 */
package com.a.a.b;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class b {
	private static p nextPurchase;
	private static final List<p> owned = new ArrayList<p>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean disposed;
	private int requestCode = -1;

	public b(Activity activity) {
	}

	/** Test hook: the next purchase flow is paid with this purchase. */
	public static synchronized void setPurchase(p purchase) {
		nextPurchase = purchase;
	}

	/** Test hook: a purchase that is owned and not yet consumed. */
	public static synchronized void addInventory(p purchase) {
		owned.add(purchase);
	}

	public void a() {
		disposed = true;
	}

	public void a(boolean debugLog) {
	}

	public void a(final l listener) {
		post(new Runnable() {
			public void run() {
				listener.a(new n(0));
			}
		});
	}

	public void a(final m listener) {
		final o inventory;
		synchronized (b.class) {
			inventory = new o(owned);
		}
		post(new Runnable() {
			public void run() {
				listener.a(new n(0), inventory);
			}
		});
	}

	public void a(Activity activity, String sku, int requestCode, final k listener, String payload) {
		this.requestCode = requestCode;
		final p purchase;
		synchronized (b.class) {
			purchase = nextPurchase;
			nextPurchase = null;
			if (purchase != null) {
				purchase.set("productId", sku);
				purchase.set("developerPayload", payload);
				owned.add(purchase);
			}
		}
		post(new Runnable() {
			public void run() {
				if (purchase == null) {
					listener.a(new n(1), null); // 1: user cancelled
				} else {
					listener.a(new n(0), purchase);
				}
			}
		});
	}

	public void a(final p purchase, final i listener) {
		final n result = consume(purchase);
		post(new Runnable() {
			public void run() {
				listener.a(purchase, result);
			}
		});
	}

	public void a(final List purchases, final j listener) {
		final List<n> results = new ArrayList<n>();
		for (Object purchase : purchases) results.add(consume((p) purchase));
		post(new Runnable() {
			public void run() {
				listener.a(purchases, results);
			}
		});
	}

	/** Takes the result of its own purchase request only. */
	public boolean a(int requestCode, int resultCode, Intent data) {
		// IabHelper's handleActivityResult answers the purchase listener here; this stub only
		// reports whether the code matches, since its flow already posted the answer.
		return requestCode == this.requestCode;
	}

	private static synchronized n consume(p purchase) {
		for (p ownedPurchase : owned) {
			if (ownedPurchase.h().equals(purchase.h())) {
				owned.remove(ownedPurchase);
				return new n(0);
			}
		}
		return new n(8); // 8: item not owned
	}

	private void post(final Runnable answer) {
		handler.post(new Runnable() {
			public void run() {
				if (!disposed) answer.run();
			}
		});
	}
}
