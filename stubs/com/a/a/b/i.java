/* Stand-in for the billing helper's OnConsumeFinishedListener (obfuscated as com.a.a.b.i); see b.java. */
package com.a.a.b;

public interface i {
	void a(p purchase, n result);
}
