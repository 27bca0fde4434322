/* Stand-in for the billing helper's OnIabSetupFinishedListener (obfuscated as com.a.a.b.l); see b.java. */
package com.a.a.b;

public interface l {
	void a(n result);
}
