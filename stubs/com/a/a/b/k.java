/* Stand-in for the billing helper's OnIabPurchaseFinishedListener (obfuscated as com.a.a.b.k); see b.java. */
package com.a.a.b;

public interface k {
	void a(n result, p purchase);
}
