/* Stand-in for the billing helper's result (IabResult, obfuscated as com.a.a.b.n); see b.java. */
package com.a.a.b;

public class n {
	private final int response;

	public n(int response) {
		this.response = response;
	}

	/** The response code; 0 is success. */
	public int a() {
		return response;
	}

	public boolean b() {
		return response == 0;
	}

	public boolean c() {
		return !b();
	}
}
