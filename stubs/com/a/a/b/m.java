/* Stand-in for the billing helper's QueryInventoryFinishedListener (obfuscated as com.a.a.b.m); see b.java. */
package com.a.a.b;

public interface m {
	void a(n result, o inventory);
}
